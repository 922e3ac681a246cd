package com.brinera.aif.util;

import com.brinera.css.CSSAPIIF;
import com.brinera.css.CSSException;
import com.brinera.css.CSSSystem;
import com.brinera.css.common.CSSUserIF;
import com.brinera.hit.registry.AppServer;
import com.brinera.hit.registry.Component;
import com.brinera.hit.registry.ComponentType;
import com.brinera.hit.registry.DBType;
import com.brinera.hit.registry.DatabaseComponent;
import com.brinera.hit.registry.Encrypter;
import com.brinera.hit.registry.LogicalWebAppComponent;
import com.brinera.hit.registry.ProductComponent;
import com.brinera.hit.registry.Registry;
import com.brinera.hit.registry.WebAppComponent;
import com.brinera.hit.registry.exceptions.RegistryException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.core.ojdl.logging.ODLLogger;

public class RegistryUtilCore {

    private static WebAppComponent aifWebApp = null;
    private static DatabaseComponent aifDatabaseComponent = null;
    private static LogicalWebAppComponent aifLogicalWebAppComponent = null;
    private static DatabaseComponent armDatabaseComponent = null;
    private static String epmOracleInstance = null;
    private static String databasePlatform = null;

    private static ODLLogger mErpiModelLogger = null;

    public RegistryUtilCore() {
        super();
    }

    public static void main(String[] args) {
    }

    /**
     * Create a prepared statement
     * @param conn Connection
     * @param query String
     * @param parameters Object[]
     * @param logQuery boolean
     * @return PreparedStatement
     * @throws Exception
     */
    public static PreparedStatement createStatement(Connection conn, String query, Object[] parameters, boolean logQuery)
    throws Exception{
        PreparedStatement statement = conn.prepareStatement(query);
        if (parameters != null){
            // JDBC parameter indexes start at 1, and each array element takes the next index in
            // order.
            int i = 1;

            for (Object parameter : parameters) {
                // A null parameter is bound with setString and a null value, so it goes to the
                // driver as a string-typed null.
                if(parameter == null){
                    statement.setString(i, (String)parameter);
                } else if (parameter instanceof String){
                    statement.setString(i, (String)parameter);
                } else if (parameter instanceof BigDecimal){
                    statement.setBigDecimal(i, (BigDecimal)parameter);
                } else if (parameter instanceof Date){
                    statement.setDate(i, (Date)parameter);
                } else if (parameter instanceof Integer){
                    statement.setInt(i, (Integer)parameter);
                } else if (parameter instanceof Timestamp){
                    statement.setTimestamp(i, ((Timestamp)parameter));
                } else {
                    statement.setObject(i, parameter);
                }
                i++;
            }
        }

        return statement;
    }

    /**
     * Close a statement
     * @param statement PreparedStatement
     * @param resultSet ResultSet
     * @throws Exception on error
     */
    public static void closeStatement(PreparedStatement statement, ResultSet resultSet) throws Exception{
        // The isClosed checks let this be called with objects that are already closed or null, for
        // example from a finally block after a failed open.
        if(resultSet != null && !resultSet.isClosed()){
            resultSet.close();
        }
        if(statement != null && !statement.isClosed()){
            statement.close();
        }
    }


    public static String decryptPassword(String pEncPassword) {
        Encrypter encrypter = new Encrypter();
        return encrypter.decryptString(pEncPassword);
    }

    public static DatabaseComponent getAIFDatabaseComponent() throws RegistryException{
        if (aifDatabaseComponent == null) {
            // The component is looked up once and cached for the life of the class, so later
            // registry changes are not seen.
            String LOOKUP_PATH = ComponentType.SYSTEM9 + "/" + ComponentType.AIF_PRODUCT + "/" + ComponentType.DATABASE_CONN;
            aifDatabaseComponent = (DatabaseComponent)getRegistry().lookup(LOOKUP_PATH);
        }
        return aifDatabaseComponent;
    }

    /**
     * This method gets the AIF DB connection (from the registry)
     * @return Connection
     */
    public static Connection getAIFDatabaseConnectionRegistry() throws Exception {
        DatabaseComponent databaseComponent = null;

        Connection conn = null;

        databaseComponent = getAIFDatabaseComponent();

        String jdbcURL = databaseComponent.getJdbcUrl();
        String user = databaseComponent.getUserName();
        String password = databaseComponent.getPassword();

        try {
            conn = DriverManager.getConnection(jdbcURL, user,password);

            //Set auto commit to false
            conn.setAutoCommit(false);

        } catch (SQLException e) {
            // Only the message of the SQLException is kept, with the JDBC URL appended. The user
            // and password are not added. The original exception is not attached as a cause.
            throw new Exception(e.getMessage() + " (" + jdbcURL + ")");
        }

        return conn;
    }


    /**
     * This method gets the AIF DB connection from the JNDI data source
     * @return Connection
     */
    public static Connection getAIFDatabaseConnection() throws Exception{
        Connection connection = null;

        DataSource datasource;

        final String DATASOURCE_CONTEXT = "java:comp/env/jdbc/aif_datasource";

        final String DATASOURCE_CONTEXT_ALT = "jdbc/aif_datasource";

        Context initialContext = new InitialContext();

        if (initialContext == null){
            return null;
        }

        // The component environment name is looked up first. The plain JNDI name is tried when
        // that lookup returns null or the name is not bound.
        try {
            datasource = (DataSource)initialContext.lookup(DATASOURCE_CONTEXT);
        } catch (NamingException e) {
            datasource = null;
        }

        //fall back to the alternate JNDI name
        if(datasource == null){
            datasource = (DataSource)initialContext.lookup(DATASOURCE_CONTEXT_ALT);
        }

        if (datasource != null) {
            connection = datasource.getConnection();
        }

        return connection;
    }

    public static LogicalWebAppComponent getAIFLogicalWebApp() throws RegistryException{
        if (aifLogicalWebAppComponent == null) {
            //get logical web component for this product
            String LOOKUP_PATH = ComponentType.SYSTEM9 + "/" + ComponentType.AIF_PRODUCT + "/" + ComponentType.LOGICAL_WEB_APP;
            aifLogicalWebAppComponent = (LogicalWebAppComponent)getRegistry().lookup(LOOKUP_PATH);

        }
        return aifLogicalWebAppComponent;

    }

    public static WebAppComponent getAIFWebApp() throws RegistryException {
        if (aifWebApp == null) {

            // When server.name is set, the web app whose server name matches it is picked. When it
            // is not set, the single AIF web app component is looked up directly.
            String managedServerName = System.getProperty("server.name");
            getLogger().log(ODLLevel.FINE, "managedServerName: " + managedServerName);
            if(managedServerName != null){
                WebAppComponent serverWebApp = null;
                //get logical web component for this product
                String LOOKUP_PATH = ComponentType.SYSTEM9 + "/" + ComponentType.AIF_PRODUCT + "/" + ComponentType.LOGICAL_WEB_APP;

                LogicalWebAppComponent logicalWebAppComponent = (LogicalWebAppComponent)getRegistry().lookup(LOOKUP_PATH);

                List webAppList = logicalWebAppComponent.getChildren(ComponentType.AIF_WEB_APP);
                for (Iterator webAppIterator = webAppList.iterator(); webAppIterator.hasNext(); ) {
                    Object webApp = webAppIterator.next();
                    // The web app is kept before the server name is compared, so when no web app
                    // matches this managed server, the last child in the list is kept. With an
                    // empty list the field stays null, and the lookup runs again on the next call.
                    serverWebApp = (WebAppComponent)webApp; //stop at the webapp of this managed server, otherwise the last one is kept
                    if(managedServerName.equalsIgnoreCase(serverWebApp.getServerName())){
                        break;
                    }
                }
                aifWebApp = serverWebApp;
            }else{
                aifWebApp = (WebAppComponent)getRegistry().lookupComponent(ComponentType.AIF_WEB_APP);
            }

            if(aifWebApp != null){
                getLogger().log(ODLLevel.FINE, "aifWebApp: " + aifWebApp.getOracleInstanceHome() + " - " + aifWebApp.getServerName() +
                                " - " + aifWebApp.getHost().getHostName() + " - " + aifWebApp.getPort());
            }else{
                getLogger().log(ODLLevel.ERROR, "aifWebApp is null");
            }
        }

        return aifWebApp;
    }

    /**
    * Return the Account Reconciliation database component
    * @return DatabaseComponent
    */
    public static DatabaseComponent getARMDatabaseComponent() throws RegistryException{
        if (armDatabaseComponent == null) {
            //get Account Reconciliation Manager database component
            String LOOKUP_PATH = ComponentType.SYSTEM9 + "/" + ComponentType.ACCOUNT_RECONCILIATION_PRODUCT +
                    "/" + ComponentType.DATABASE_CONN;
            armDatabaseComponent = (DatabaseComponent)getRegistry().lookup(LOOKUP_PATH);
        }
        return armDatabaseComponent;
    }

    private static String mCloudServiceType = null;

    /**
     * Return the cloud service type from the registry or NONE if cloud mode is off
     * @return String
     */
    public static String getCloudServiceType()  throws RegistryException{

        if(mCloudServiceType == null){

            // The type is cached only after the registry is read. If the property lookup throws,
            // later calls repeat the lookup.
            String cloudServiceType = "NONE"; //default

            //check if cloudMode is on
            String cloudMode = getSharedServicesProduct().getPropertyValue("cloudMode");
            getLogger().log(ODLLevel.INFO, "cloudMode: " + cloudMode);

            // Only a case-insensitive "true" turns cloud mode on. Any other value, or a missing
            // property, keeps NONE.
            if(cloudMode != null && cloudMode.equalsIgnoreCase("true")){
                cloudServiceType = "Planning"; //default for cloud mode

                //get the servicetype property
                String opcInputServiceType = getSharedServicesProduct().getPropertyValue("opc_input.SERVICE_TYPE");

                getLogger().log(ODLLevel.INFO, "opcInputServiceType: " + opcInputServiceType);
                // The registry value is used as given, without checking it against known service
                // types.
                if(opcInputServiceType != null){

                    //just use the input string that is set
                    cloudServiceType = opcInputServiceType;

                }
            }
            mCloudServiceType = cloudServiceType;
        }

        return mCloudServiceType;
    }

    private static String mCloudMode = null;
    public static final String CLOUD_MODE_NONE = "NONE";
    public static final String CLOUD_MODE_FUSION = "FUSION";
    public static final String CLOUD_MODE_FILE = "FILE";

    /**
    * Gets the Cloud Mode: NONE for on-premise, FUSION for cloud over fusion, FILE for cloud over files
    * @return String
    */
   public static String getCloudMode() throws Exception {

       if(mCloudMode == null){

           Connection connection = null;
           try {
               // The mode is cached only after the database read. If anything below throws, later
               // calls retry the lookup.
               String cloudMode = CLOUD_MODE_NONE; //default

               String profileValue = null;
               //use the connection built from the registry
               connection = getAIFDatabaseConnectionRegistry();

               String sql = "select profile_option_value from aif_profile_option_values where profile_option_name=?";
               PreparedStatement psLookup = connection.prepareStatement(sql);
               psLookup.setString(1, "DEPLOYMENT_MODE");
               ResultSet rs = psLookup.executeQuery();

               // Only the last row read is kept. With no DEPLOYMENT_MODE row, profileValue stays
               // null, so the mode falls through to FILE or FUSION rather than NONE.
               while (rs.next()) {
                   profileValue = rs.getString(1);
               }

               psLookup.close();
               // The result set is not closed explicitly here; it is left to the statement close.

               if("ONPREMISE".equals(profileValue)){
                   cloudMode = CLOUD_MODE_NONE;
               }else{
                   //if a fusion apps database url is registered we run in cloud fusion mode,
                   //if not we run in cloud file mode
                   cloudMode = CLOUD_MODE_FILE; //default
                   // Any non-null fusionAppsDatabaseUrl property selects FUSION, even an empty
                   // value.
                   if(getSharedServicesProduct().getPropertyValue("fusionAppsDatabaseUrl") != null){
                       cloudMode = CLOUD_MODE_FUSION;
                   }
               }
               mCloudMode = cloudMode;

           } catch (Exception e) {
               getLogger().log(ODLLevel.ERROR, "getCloudMode(): Error getting cloud mode: " + e.getMessage());
               throw e;
           } finally {
               // Closing the connection also closes its statement and result set.
               if(connection != null){
                   connection.close();
               }
           }

       }

       return mCloudMode;
   }


    /**
     * Get a connection from a text file that contains database info, one entry per line:
     * entry name, JDBC URL, user, password and driver class, separated by white space
     */
    public static Connection getDevTestConn(String pFile, String pEntryName){
        Connection conn = null;

        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(pFile))) {

            String line;
            while ((line = bufferedReader.readLine()) != null)   {
                // A line that begins with white space yields an empty first field and so never
                // matches. A matching line with fewer than five fields throws, which is caught
                // below, and null is returned.
                String[] arr = line.split("\\s+");  // \\s+" regex means greedy with white space
                if(pEntryName.equalsIgnoreCase(arr[0])){
                    System.out.println("Found matching entry: " + arr[0]);

                    // The fifth field names the JDBC driver class, which is loaded before the
                    // connection is opened.
                    Class.forName(arr[4]);
                    conn = DriverManager.getConnection(arr[1], arr[2], arr[3]);
                    
                    System.out.println("Connection found in dev mode!");
                    break;
                }
            }

        } catch(Exception e) {
            // Any failure, including a missing file, is printed and leaves conn null.
            e.printStackTrace();
        }
        
        if(conn == null){
            System.out.println("Connection could not be found, please check your entries.");
        }

        return conn;
    }

    /**
     * Get the token of the entry in a text file, one entry per line: token name and token value
     */
    public static String getDevToken(String pFile, String pTokenName){
        String tokenValue = null;

        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(pFile))) {

            String line;
            while ((line = bufferedReader.readLine()) != null)   {
                // A matching line needs at least two fields. The first match wins.
                String[] arr = line.split("\\s+");  // \\s+" regex means greedy with white space
                if(pTokenName.equalsIgnoreCase(arr[0])){
                    tokenValue=arr[1];
                    break;
                }
            }

        } catch(Exception e) {
            // Any failure, including a missing file, is printed and leaves tokenValue null.
            e.printStackTrace();
        }
        
        if(tokenValue == null){
            System.out.println("The given file does not contain token name: " + pTokenName);
        }else{
            System.out.println("TokenValue found for token name: " + pTokenName);
        }

        return tokenValue;
    }

    /**
     * Get the Oracle Home of the Oracle EPM Installation
     * @return String
     */
    public static String getEPMOracleHome() throws RegistryException{
        String epmOracleHome = null;

        String LOOKUP_PATH = ComponentType.SYSTEM9 + "/" + ComponentType.AIF_PRODUCT + "/" + ComponentType.LOGICAL_WEB_APP + "/" +
        ComponentType.AIF_WEB_APP + "/" + ComponentType.APP_SERVER;

        AppServer appServer = (AppServer) getRegistry().lookup(LOOKUP_PATH);

        // Nothing here is cached, so each call looks the app server up in the registry again.
        epmOracleHome = appServer.getHyperionHome();

        getLogger().log(ODLLevel.FINE, "EPM Oracle Home: " + epmOracleHome);

        return epmOracleHome;
    }


    /**
     * Get the Oracle Instance Home of the Oracle EPM Installation
     * @return String
     */
    public static String getEPMOracleInstanceHome() throws RegistryException{
        if(epmOracleInstance == null){
            // The EPM_ORACLE_INSTANCE system property takes precedence over the registry web app,
            // and the result is cached.
            epmOracleInstance =  System.getProperty("EPM_ORACLE_INSTANCE");
            if(epmOracleInstance == null){
                epmOracleInstance = getAIFWebApp().getOracleInstanceHome(); //get the oracle instance dir from the web app in the registry
            }

            getLogger().log(ODLLevel.FINE, "EPM Oracle Instance Home: " + epmOracleInstance);
        }
        return epmOracleInstance;
    }

    /**
     * This method gets a DB connection
     * @return Connection
     */
    public static Connection getERPIDBConnection() throws Exception{

        return getAIFDatabaseConnectionRegistry();
    }

    /**
     * Get the Hub Admin User
     * @return CSSUserIF
     */
    public static CSSUserIF getHubAdminUser() throws Exception{

        CSSUserIF hubAdminUser = null;

        String LOOKUP_PATH = ComponentType.SYSTEM9 + "/" + ComponentType.FOUNDATION_SERVICES_PRODUCT + "/" + ComponentType.SHARED_SERVICES_PRODUCT;

        HashMap context = new HashMap();

        //get CSS system instance
        CSSAPIIF cssAPI = CSSSystem.getInstance(context, null).getCSSAPI();

        // Look up the shared services component in the registry
        Component component =
            Registry.getInstance().
            lookup(LOOKUP_PATH);

        //get the Trusted Service Key from the registry
        String registryKey = component.getPropertyValue("CSSTrustedServiceKey");

        //use admin user 911
        hubAdminUser = cssAPI.authenticateProxyUser(context, "native://DN=cn=911,ou=People,dc=css,dc=hyperion,dc=com?USER", registryKey);

        return hubAdminUser;
    }

    /**
     * Get the Profile Option Value, use this method to lookup a profile value
     * given a site, app, and user id, the highest precedence value is returned
     * @param pConn Connection
     * @param pProfileOptionName String
     * @param pSiteLevelValue String
     * @param pAppLevelValue String
     * @param pUserLevelValue String
     * @throws Exception
     * @return String
     */
    public static String getProfileOptionValue(Connection pConn, String pProfileOptionName, String pSiteLevelValue, String pAppLevelValue, String pUserLevelValue) throws Exception{

        //precedence of the profile option value:
        //USER > APP > SITE > NULL

        PreparedStatement statement = null;
        ResultSet resultSet = null;
        String profileOptionvalue = null;

        //if pSiteLevelValue is null no site level value could be matched,
        //so the site level value defaults to "0"
        if (pSiteLevelValue == null) {
          // A null site value is replaced with "0", so the site join compares against "0" rather
          // than null.
          pSiteLevelValue = "0";
        }

        try{

            StringBuffer qs = new StringBuffer();

            // COALESCE gives the precedence USER > APP > SITE. Each level only contributes when
            // its LEVEL_ID (1000 site, 1005 app, 1010 user) is within po.MAX_LEVEL_ID. For
            // example, with MAX_LEVEL_ID 1005 a user row is ignored, and the app value wins over
            // the site value.
            qs = qs.append("SELECT COALESCE(usr.PROFILE_OPTION_VALUE, app.PROFILE_OPTION_VALUE, site.PROFILE_OPTION_VALUE) PROFILE_OPTION_VALUE ");
            qs = qs.append("FROM AIF_PROFILE_OPTIONS po ");
            qs = qs.append("LEFT OUTER JOIN AIF_PROFILE_OPTION_VALUES site "); //SITE LEVEL
            qs = qs.append("  ON site.PROFILE_OPTION_NAME = po.PROFILE_OPTION_NAME ");
            qs = qs.append("  AND site.LEVEL_ID = 1000 ");
            qs = qs.append("  AND site.LEVEL_VALUE = ? ");
            qs = qs.append("  AND site.LEVEL_ID <= po.MAX_LEVEL_ID ");
            qs = qs.append("LEFT OUTER JOIN AIF_PROFILE_OPTION_VALUES app "); //APP LEVEL
            qs = qs.append("  ON app.PROFILE_OPTION_NAME = po.PROFILE_OPTION_NAME ");
            qs = qs.append("  AND app.LEVEL_ID = 1005 ");
            qs = qs.append("  AND app.LEVEL_VALUE = ? ");
            qs = qs.append("  AND app.LEVEL_ID <= po.MAX_LEVEL_ID ");
            qs = qs.append("LEFT OUTER JOIN AIF_PROFILE_OPTION_VALUES usr "); //USR LEVEL
            qs = qs.append("  ON usr.PROFILE_OPTION_NAME = po.PROFILE_OPTION_NAME ");
            qs = qs.append("  AND usr.LEVEL_ID = 1010 ");
            qs = qs.append("  AND usr.LEVEL_VALUE = ? ");
            qs = qs.append("  AND usr.LEVEL_ID <= po.MAX_LEVEL_ID ");
            qs = qs.append("WHERE po.PROFILE_OPTION_NAME = ? "); //PROFILE OPTION FILTER

            // The parameter order must match the four placeholders in the query text: site, app
            // and user level values, then the option name.
            statement = RegistryUtilCore.createStatement(pConn, qs.toString(),new Object[]{pSiteLevelValue, pAppLevelValue, pUserLevelValue, pProfileOptionName},false);

            resultSet = statement.executeQuery();

            // Only the first row is read. If the option name is not in AIF_PROFILE_OPTIONS there
            // is no row, and null is returned. If the option exists but has no matching value at
            // any level, the row holds null.
            if(resultSet.next()){
                profileOptionvalue = resultSet.getString("PROFILE_OPTION_VALUE");
            }
        }finally {
            //close resources in reverse open order
            RegistryUtilCore.closeStatement(statement, resultSet);
        }

        return profileOptionvalue;
    }

    private static Registry mRegistry = null;
    public static Registry getRegistry() throws RegistryException{

        if(mRegistry == null){
            // The registry instance is created once and reused by every lookup in this class.
            mRegistry = Registry.getInstance();
            
            getLogger().log(ODLLevel.INFO, "The registry has been instantiated.");
        }

        return mRegistry;
    }

    private static ProductComponent mSharedServicesComponent = null;
    public static ProductComponent getSharedServicesProduct() throws RegistryException{
        if(mSharedServicesComponent == null){
            String LOOKUP_PATH = ComponentType.SYSTEM9 + "/" + ComponentType.FOUNDATION_SERVICES_PRODUCT + "/" + ComponentType.SHARED_SERVICES_PRODUCT;
            mSharedServicesComponent = (ProductComponent)getRegistry().lookup(LOOKUP_PATH);
        }

        return mSharedServicesComponent;
    }

    /**
     * This method returns the SSO authentication token for the username passed in
     * @param pUserName String
     * @return String
     */
    public static String getSSOTokenForUser(String pUserName) throws CSSException, RegistryException{

        String LOOKUP_PATH = ComponentType.SYSTEM9 + "/" + ComponentType.FOUNDATION_SERVICES_PRODUCT + "/" + ComponentType.SHARED_SERVICES_PRODUCT;
        
        HashMap context = new HashMap();

        CSSSystem cssSystem = CSSSystem.getInstance(context, null);

        //get CSS system instance
        CSSAPIIF cssAPI = cssSystem.getCSSAPI();

        // Look up the shared services component in the registry
        Component component =
            getRegistry().
            lookup(LOOKUP_PATH);

        //get the Trusted Service Key from the registry
        String key = component.getPropertyValue("CSSTrustedServiceKey");

        // The proxy user is authenticated with the trusted service key rather than a password.
        CSSUserIF user = cssAPI.authenticateProxyUser(context, pUserName, key);

        // A null token is returned silently. Only a non-null token is logged.
        if(user.getToken() != null){
            getLogger().log(ODLLevel.INFO, "A valid token has been retrieved.");
        }

        return user.getToken();
    }

    public static String getUserNameFromToken(String sso_token){

        String userName = null;

        try {
            CSSUserIF user = validateAndGetUserDetail(sso_token);
            // If validation throws, the error is logged and null is returned instead of
            // propagating the failure.
            userName = user.getLoginName();
        } catch (Exception e) {
            getLogger().log(ODLLevel.ERROR, e.getMessage(), null, e);
        }
        
        return userName;
    }

    /**
     * Validates the oracle token passed into the arguments
     * @param pSSOToken String
    */
    public static void validateToken(String pSSOToken) throws Exception{

        validateAndGetUserDetail(pSSOToken);

    }

    /**
     * Validates the oracle token passed into the arguments
     * @param pSSOToken String
     * @return CSSUserIF
    */
    public static CSSUserIF validateAndGetUserDetail(String pSSOToken) throws Exception{

        // system
        Map context = new HashMap();
        CSSSystem system = CSSSystem.getInstance(context, null);

        // api
        CSSAPIIF cssAPI = system.getCSSAPI();

        // get the user
        CSSUserIF user = cssAPI.authenticateToken (context, pSSOToken);

        return user;
    }

    /**
     * Validates the user name and password passed into the arguments
     * @param username String
     * @param password String
     */
    public static void validateUser(String username, String password) throws  Exception{

        try{
            HashMap context = new HashMap();

            CSSSystem cssSystem = CSSSystem.getInstance(context, null);

            //get CSS system instance
            CSSAPIIF cssAPI = cssSystem.getCSSAPI();

            // A failed authentication surfaces as the exception thrown here, which is logged and
            // rethrown.
            cssAPI.authenticate(context, username, password);
        }catch (Exception e) {
            getLogger().log(ODLLevel.ERROR, e.getMessage(), null, e);
            throw e;
        }
    }

    /**
     * Validates the user name and password or validates the oracle token passed into the arguments
     * @param username String
     * @param password String
     * @param ssoToken String
     */
    public static void validateUser(String username, String password, String ssoToken) throws Exception{
        
        // An empty token counts as absent, so the user name and password are checked instead.
        boolean isTokenValidation = ((ssoToken != null) && (!ssoToken.equals("")));

        try{
            if(isTokenValidation){
                RegistryUtilCore.validateToken(ssoToken);
            }else{
                RegistryUtilCore.validateUser(username, password);
            }
            
        }catch (Exception e) {
            getLogger().log(ODLLevel.ERROR, e.getMessage(), null, e);
            throw e;
        }
        
    }

    /**
     * Gets the database platform of the AIF DB
     * @return String
     */
    public static String getAIFDatabasePlatform() {
        if (databasePlatform == null) {
            DatabaseComponent databaseComponent = null;
            try {
                databaseComponent = getAIFDatabaseComponent();
                // When the registry lookup fails, null is returned and nothing is cached, so the
                // next call tries again.
                databasePlatform = databaseComponent.getDbType().toString();
                getLogger().log(ODLLevel.INFO, "Db Platform:"+ databasePlatform);
            }  catch (RegistryException e) {
                getLogger().log(ODLLevel.ERROR, e.getMessage(), null, e);
            }
        }
        return databasePlatform;
    }

    private static HashMap sqlOracleProperties = null;
    private static HashMap sqlSQLServerProperties = null;
    private static HashMap sqlDB2Properties = null;
    public static final String DB_CONCATENATE_OPERATOR = "CONCATENATE_OPERATOR";
    public static final String DB_SUBSTRING_FUNCTION = "SUBSTRING_FUNCTION";
    public static final String DB_INSTRING_FUNCTION = "INSTRING_FUNCTION";
    public static final String DB_LENGTH_FUNCTION = "LENGTH_FUNCTION";
    public static final String DB_KEY_COLUMN_NAME = "KEY_COLUMN_NAME";

    /**
     * Gets the SQL functions for the different AIF DB platform Types
     * @param dbPlatform String
     * @return HashMap
     */
    public static HashMap getAIFDBProperties(String dbPlatform) {
        
        HashMap propertyList = null;
        // Comparison is case-insensitive. A null dbPlatform throws, and an unknown platform
        // returns null.
        if(dbPlatform.equalsIgnoreCase(DBType.ORACLE.toString())){
            // The same map instance is returned on every call, so a change made by a caller is
            // seen by all later callers.
            if(sqlOracleProperties != null){
                propertyList = sqlOracleProperties;
            }else {
                sqlOracleProperties = new HashMap();
                sqlOracleProperties.put(DB_CONCATENATE_OPERATOR, "||");
                sqlOracleProperties.put(DB_SUBSTRING_FUNCTION, "SUBSTR");
                sqlOracleProperties.put(DB_INSTRING_FUNCTION, "INSTR");
                sqlOracleProperties.put(DB_LENGTH_FUNCTION, "LENGTH");
                sqlOracleProperties.put(DB_KEY_COLUMN_NAME, "KEY");
                propertyList = sqlOracleProperties;
            }
        } else if(dbPlatform.equalsIgnoreCase(DBType.MS_SQL_SERVER.toString())){
            if(sqlSQLServerProperties != null){
                propertyList = sqlSQLServerProperties;
            }else {
                sqlSQLServerProperties = new HashMap();
                sqlSQLServerProperties.put(DB_CONCATENATE_OPERATOR, "+");
                sqlSQLServerProperties.put(DB_SUBSTRING_FUNCTION, "SUBSTRING");
                sqlSQLServerProperties.put(DB_INSTRING_FUNCTION, "CHARINDEX");
                sqlSQLServerProperties.put(DB_LENGTH_FUNCTION, "LEN");
                // The column name is bracketed here because KEY is wrapped this way for this
                // platform, unlike the other two.
                sqlSQLServerProperties.put(DB_KEY_COLUMN_NAME, "[KEY]");
                propertyList = sqlSQLServerProperties;
            }
        }else if(dbPlatform.equalsIgnoreCase(DBType.IBM_DB2.toString())) {
            if (sqlDB2Properties!= null){
                propertyList = sqlDB2Properties;
            }else {
                sqlDB2Properties = new HashMap();
                sqlDB2Properties.put(DB_CONCATENATE_OPERATOR, "||");
                sqlDB2Properties.put(DB_SUBSTRING_FUNCTION, "SUBSTR");
                sqlDB2Properties.put(DB_INSTRING_FUNCTION, "INSTR");
                sqlDB2Properties.put(DB_LENGTH_FUNCTION, "LENGTH");
                sqlDB2Properties.put(DB_KEY_COLUMN_NAME, "KEY");
                propertyList = sqlDB2Properties;
            }
        }
        return propertyList;
    }

    private static ODLLogger getLogger(){
        if(mErpiModelLogger == null){
            // The logger is created on first use and shared by all static methods.
            mErpiModelLogger = ODLLogger.getODLLogger("oracle.apps.erpi.model");
        }
       
        return mErpiModelLogger;
    }
    
    public static String getStackTraceAsString(Throwable t){
        StringWriter sw = new StringWriter();
        // The full stack trace, including causes, is written into the string buffer and returned
        // as text.
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
