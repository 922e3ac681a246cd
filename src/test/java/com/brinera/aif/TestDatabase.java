package com.brinera.aif;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tests' database (system property aif.db.url, login aif) and registry.
 */
public final class TestDatabase {

    /**
     * Any other database can be chosen with -Daif.db.url; it must accept the login aif with
     * password aif.
     */
    public static final String URL = System.getProperty("aif.db.url", "jdbc:postgresql://localhost:5432/aif");

    private TestDatabase() {
    }

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(URL, "aif", "aif");
    }

    /**
     * Drops every table, then loads the shipped schema and the test data.
     */
    public static void reset() throws Exception {
        try (Connection conn = connect(); Statement statement = conn.createStatement()) {
            // Dropping public with CASCADE removes everything an earlier run left, so the schema
            // script always starts on an empty schema.
            statement.execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public");
            // The schema has to load before the test data, which fills its tables.
            statement.execute(resource("/aif-schema.sql"));
            // Each script is sent as one string and may hold several statements.
            statement.execute(resource("/test-data.sql"));
        }
    }

    /**
     * Runs one statement with its values bound, on a connection of its own.
     */
    public static void update(String sql, Object... values) throws SQLException {
        try (Connection conn = connect(); PreparedStatement statement = prepare(conn, sql, values)) {
            statement.executeUpdate();
        }
    }

    /**
     * The first column of the first row, read on a connection of its own.
     */
    public static Object queryValue(String sql, Object... values) throws SQLException {
        try (Connection conn = connect(); PreparedStatement statement = prepare(conn, sql, values)) {
            ResultSet resultSet = statement.executeQuery();
            // No row gives null rather than an exception.
            return resultSet.next() ? resultSet.getObject(1) : null;
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] values) throws SQLException {
        PreparedStatement statement = conn.prepareStatement(sql);
        // JDBC parameters count from 1, so values[0] binds to the first ?.
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }

    /**
     * Points hit.registry.file at a copy of the tests' registry with these lines added; a later line
     * overrides an earlier one.
     */
    public static void useRegistry(String... lines) throws IOException {
        // Reads whichever file the property names now, so a second call builds on the first one's
        // copy. The property must already be set.
        List<String> registry = new ArrayList<>(Files.readAllLines(Paths.get(System.getProperty("hit.registry.file"))));
        registry.addAll(Arrays.asList(lines));
        Path copy = Files.createTempFile("registry", ".properties");
        Files.write(copy, registry);
        // The property is set for the whole JVM, so every later test in the same JVM reads this
        // copy.
        System.setProperty("hit.registry.file", copy.toString());
    }

    public static String resource(String name) throws IOException {
        // A missing resource gives a null stream, so readAllBytes then fails with
        // NullPointerException.
        try (InputStream in = TestDatabase.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
