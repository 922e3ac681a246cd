#!/usr/bin/env bash
# Starts the local PostgreSQL 15 cluster (as its own postgres user, never as root) and creates the
# aif login and database when they are missing. Safe to run again.
set -euo pipefail
if ! command -v pg_ctlcluster >/dev/null || [ ! -x /usr/lib/postgresql/15/bin/postgres ]; then
    apt-get update && apt-get install -y postgresql-15
fi
pg_lsclusters -h | grep -q '^15 *main ' || pg_createcluster 15 main
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
as_postgres() { runuser -u postgres -- "$@"; }
as_postgres psql -tAc "select 1 from pg_roles where rolname = 'aif'" | grep -q 1 \
    || as_postgres psql -c "create role aif login password 'aif'"
as_postgres psql -tAc "select 1 from pg_database where datname = 'aif'" | grep -q 1 \
    || as_postgres createdb -O aif aif
