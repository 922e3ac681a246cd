# Runs as a script outside the server: python run_load.py LOADID [CONNECTION_FILE ENTRY]
# With a connection file and an entry the API works in dev mode on that connection, otherwise in
# server mode through the registry that -Dhit.registry.file names.
import sys

from java.math import BigDecimal
from com.brinera.aif.scripting import API
from com.brinera.aif.util import RegistryUtilCore

api = API()
if len(sys.argv) > 3:
    api.initializeDevMode(RegistryUtilCore.getDevTestConn(sys.argv[2], sys.argv[3]))

context = api.initContext(BigDecimal(sys.argv[1]))
for key in sorted(context.keySet()):
    print "%s = %s" % (key, context.get(key))

api.logInfo("Context of load %s read by the example." % sys.argv[1])
api.showCustomMessage("The example ran for location %s." % context.get("LOCNAME"))
print "Message for the user: %s" % api.getCustomMessage()
api.closeLogger()
api.closeConnection()
