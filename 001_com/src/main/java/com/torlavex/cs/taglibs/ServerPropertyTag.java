/*
 * Implements a JSP tag that prints one named server property in place of its body. setProperty
 * stores the requested name in upper case, and doStartTag resolves it to a ServerProperties
 * constant whose getPropertyValue computes the text on demand. Each value comes from system
 * settings, the runtime, the packages directory or the server-type services at render time, with
 * nothing cached between calls. Unknown names become a JspTagException with a localized message.
 */
package com.torlavex.cs.taglibs;

import com.hcl.ds.ldap.LDAPInformation;
import com.torlavex.cs.config.RemoteServerConfiguration;
import com.torlavex.cs.internal.services.types.ClusterInfo;
import com.torlavex.cs.ldap.TDSInformation;
import com.torlavex.cs.process.PackageInstaller;
import com.torlavex.cs.remote.RemoteServer;
import com.torlavex.cs.session.HostSettings;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * JSP tag that prints the value of a server property.
 */
public class ServerPropertyTag extends TagSupport {

    private static final long serialVersionUID = 2L;
    private static final Logger log = Logger.getLogger(ServerPropertyTag.class);

    /**
     * The constant names are the accepted attribute values, matched after upper-casing.
     */
    enum ServerProperties
    {
        CHANGE_HOME		{ String getPropertyValue() { return PTUtility.getChangeHome(); } },
        SYNERGY_HOME	{ String getPropertyValue() { return PTUtility.getCcmHome(); } },
        TDS_URL			{ String getPropertyValue() { return getTdsUrl(); } },
        HELP_SERVER_URL	{ String getPropertyValue() { return getHelpSeverUrl(); } },
        SYSTEM_LOCALE	{ String getPropertyValue() { return getSystemLocale(); } },
        TIME_ZONE		{ String getPropertyValue() { return getTimeZone(); } },
        INSTALLED_PROCESS { String getPropertyValue() { return getInstalledProcessName(); } },
        PROCESS_PACKAGE { String getPropertyValue() {
        	String installedProcessPackage = getInstalledProcessPackage();
        	// A missing or unreadable packages.cfg, or no CRPROCESS line, shows the localized
        	// "none" text.
        	if (installedProcessPackage == null)
        		installedProcessPackage = PTUtility.getSystemData().getResourceString("none");
        	return installedProcessPackage;
		}},        
        MEMORY_USAGE	{ String getPropertyValue() { return getMemoryUsage(); } },
        THREAD_COUNT	{ String getPropertyValue() { return getThreadCount() + ""; } },
        DISABLED_HOSTS	{ String getPropertyValue() { return getDisabledHosts(); } },
        DATABASE_COUNT	{ String getPropertyValue() { return getDatabaseCount(); } },
        SERVER_INFO		{ String getPropertyValue() { return getServersInfo(); } };

        abstract String getPropertyValue();
    }

    private String property;

    public void setProperty(String type)
    {
        // Upper-casing makes the attribute case-insensitive; a null value throws here, when the
        // tag attribute is set.
        this.property = type.toUpperCase();
    }

    public int doStartTag() throws JspTagException
    {
        try
        {
            // Throws IllegalArgumentException for a name that matches no constant, such as
            // "tds-url".
            ServerProperties serverProperty = ServerProperties.valueOf(property);
            pageContext.getOut().print(serverProperty.getPropertyValue());
        }
        catch (IllegalArgumentException e)
        {
            String msg = PTUtility.getSystemData().getResourceString("invalidServerPropertyX", property);
            throw new JspTagException(msg, e);
        }
        catch (Exception e)
        {
            // Wraps failures of the value methods themselves.
            throw new JspTagException(e);
        }

        // The tag prints its value only and never evaluates a body.
        return SKIP_BODY;
    }
    
    private static String getTdsUrl() {
		// Reports the LDAP URL or the TDS URL depending on which directory mode is enabled.
		if(PTUtility.getSystemData().isLdapEnabled())
			return LDAPInformation.getInstance().getLdapConnectionParameters().getUrl();
		else
			return TDSInformation.getInstance().getTdsConnectionParameters().getUrl();
    }
    
    private static String getHelpSeverUrl() {
		return PTUtility.getSystemData().getHelpServerURL();
    }

    private static String getSystemLocale() {
    	return PTUtility.getSystemData().getLocale();
    }
    
    private static String getMemoryUsage()
    {
    	Runtime runtime = Runtime.getRuntime();
    	
    	// Used heap is allocated minus free; integer division truncates, so 402653184 bytes gives
    	// 384 MB.
    	long usedMB = (runtime.totalMemory() - runtime.freeMemory())/1024/1024;
    	long totalMB = runtime.maxMemory()/1024/1024;
    	
    	return PTUtility.getSystemData().getResourceString("memoryUsageXofY", Long.valueOf(usedMB), Long.valueOf(totalMB));
    }
    
    private static int getThreadCount()
    {
    	// A terminated thread has no group, so the count is 0 in that case.
    	ThreadGroup parent = Thread.currentThread().getThreadGroup();
    	if (parent == null) {
    		return 0;
    	}
    	
    	// Climbs to the root group so activeCount covers threads in every subgroup; the JDK gives
    	// that count as an estimate.
    	while (parent.getParent() != null) {
    		parent = parent.getParent();
    	}
    	
    	return( parent.activeCount() );
    }
    
    private static String getTimeZone(){
    	return TimeZone.getDefault().getDisplayName();
    }
    
    private static String getDisabledHosts() {
    	StringBuilder result = new StringBuilder();
    	for(Map.Entry<String, HostSettings>e : PTUtility.getSystemData().GetCcmHosts().entrySet()) {
    		// parseBoolean yields false for anything but "true" in any case, null included, so
    		// such hosts are listed as disabled.
    		if(!Boolean.parseBoolean(e.getValue().getEnabled())) {
    			result.append(e.getKey()).append(", ");
    		}
    	}
    	// Removes the separator after the last name: hosts a and b give "a, b, ", cut to "a, b".
    	int traillingCommaPosition = result.length();
		if(traillingCommaPosition > 0)
			result.delete(traillingCommaPosition - ", ".length(), traillingCommaPosition);
    	return result.toString();
    }
    
	private static String getInstalledProcessName() {
		String result = PTUtility.getCRProcessSecurity().getInstalledProcessName();
		if (result == null)
			result = PTUtility.getSystemData().getResourceString("none");
		else
			result = result + " (" + getInstalledProcessFileName() + ")";
		return result;
	}
	
    /**
     * Takes the first entry under the package's cr_process directory; File.listFiles gives no
     * order, so with several files the choice is arbitrary.
     */
    private static String getInstalledProcessFileName() {
    	String result = null;
    	String processPackage = getInstalledProcessPackage();
    	
    	if (processPackage != null) {
    		File processFile = new File(PTUtility.getPackagesDir() + processPackage + File.separator + "cr_process");
    		File[] files = processFile.listFiles();
    		
    		if (files != null && files.length > 0) {
    			result = files[0].getName();
    		}
    		else {
    			log.error("Unexpected contents in the directory " + processFile.getPath());
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Reads packages.cfg as UTF-8 and returns the part of the first line ending in CRPROCESS that
     * comes before the first PackageInstaller.Delimiter.
     */
    private static String getInstalledProcessPackage() {
    	String result = null;
		File packagesFile = new File(PTUtility.getPackagesDir() + "packages.cfg");
		
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(packagesFile), "UTF-8"))) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.endsWith("CRPROCESS")) {
					// A matching line without the delimiter makes substring throw, which the catch
					// below logs, and the method returns null.
					result = line.substring(0, line.indexOf(PackageInstaller.Delimiter));
					break;
				}
			}
		} catch (Exception e) {
			log.error("Error reading " + packagesFile.getPath(), e);
		}
		
		return result;
    }
    
    private static String getDatabaseCount(){
        List<?> databases = ServiceLocator.databaseInfoProvider().getAllLocalDatabases();
    	return String.valueOf(databases.size());
    }
    
    /**
     * A server that is neither central nor remote gets an empty string.
     */
    private static String getServersInfo(){
    	List<RemoteServer> remoteServers;
    	String serverInfo = "";
    	if(ServiceLocator.getServerTypeService().isCentralServer()){
    		remoteServers = ServiceLocator.remoteServers().getRemoteServers();
    		if(!remoteServers.isEmpty()){
    			StringBuilder results = new StringBuilder();
        		// Sorts the list returned by the service before joining, so names follow
        		// RemoteServer's natural order.
        		Collections.sort(remoteServers);
        		for(RemoteServer remoteServer:remoteServers){
        			results.append(remoteServer.getName());
        			// Output is HTML, one name per line, with a trailing break after the last one.
        			results.append("<br/>");
        		}
        		serverInfo = results.toString();
    		}else {
    			serverInfo = PTUtility.getSystemData().getResourceString("none");
    		}
    	}else if(ServiceLocator.getServerTypeService().isRemoteServer()){
    		ClusterInfo clusterInfo = PTUtility.getSystemData().getClusterInfo();
    		// Without a configured central server URL or cluster info, "none" is shown.
    		if(RemoteServerConfiguration.getInstance().getCentralServerUrl() == null || clusterInfo == null ){
    			serverInfo = PTUtility.getSystemData().getResourceString("none");
    		}else{
    			serverInfo = clusterInfo.getCentralServerName();
    		}
    	}
    	
    	return serverInfo;
    }   
}
