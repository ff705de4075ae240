/*
 * Loads LDAP connection settings from ldap_config.xml in the wsconfig directory into one shared
 * LDAPConnectionParameters object. The work happens once, when the static instance is built. The
 * private constructor registers the XML tag names, then initialize reads their values and copies
 * them into the parameters. A missing file or any other failure is only logged, which leaves the
 * parameters with null fields. When a password-unencrypted value is present, it is encrypted and
 * the parameters are written back through LdapUtil.save.
 */
package com.hcl.ds.ldap;

import com.torlavex.cs.ldap.TDSConnectionException;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.XMLService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

public class LDAPInformation
{
	final static Logger log = Logger.getLogger(LDAPInformation.class);
    private static final String ldapFile = PTUtility.getWsconfigDir() + "ldap_config.xml";
    private static LDAPInformation instance = new LDAPInformation();
    private LDAPConnectionParameters ldapConnectionParameters;
    /**
     * These are the tag names passed to XMLService.readXML, and initialize looks values up by the
     * same strings, so a tag added here also needs a matching get.
     */
    private List<String> tagList = new ArrayList<String>();
     /**
     * Constructor for singleton
     */
    
    private LDAPInformation()
    {
    	ldapConnectionParameters = new LDAPConnectionParameters();
		tagList.add("url");
		tagList.add("user-id");
		tagList.add("password");
		tagList.add("login-attribute");
	    tagList.add("search-base");
	    tagList.add("filter");
	    tagList.add("search-sub-tree");
	    tagList.add("password-unencrypted");
		
    	try {
			initialize();
		} catch (FileNotFoundException e) {
			log.info("LDAP configuration file does not exist. Change will be unable to contact DS.");
		} catch (Exception e) {
			// This branch also catches the TDSConnectionException raised when no tag values come
			// back, as well as XML and IO errors.
			log.error("Failure while loading ldap_config.xml file. Change will be unable to contact DS.");
		}
    }

    /**
     * @return the instance
     */
    public static LDAPInformation getInstance()
    {
        // The instance is created eagerly in the static initializer, so the file is read only once
        // and later edits to it are not seen.
        return instance;
    }

  
    
    private void initialize() throws UnsupportedEncodingException, FileNotFoundException,
        TDSConnectionException, IOException, XMLStreamException
    {
    	String password;
    	Map<String, String> tagValueMap = XMLService.readXML(ldapFile, tagList);
        // A null or empty map means no tag values were read, and the file is treated as malformed.
        if ( tagValueMap!=null && tagValueMap.size() > 0 )
        {
            // Set the attributes
            ldapConnectionParameters.setUrl( tagValueMap.get("url"));
            ldapConnectionParameters.setUserId(tagValueMap.get("user-id"));
            
            // Set encrypted password.
            ldapConnectionParameters.setPassword(tagValueMap.get("password"), false);
            ldapConnectionParameters.setLoginAttribute(tagValueMap.get("login-attribute"));
            ldapConnectionParameters.setSearchBase(tagValueMap.get("search-base"));
            ldapConnectionParameters.setFilter(tagValueMap.get("filter"));
            // A missing search-sub-tree tag means a one-level search.
            ldapConnectionParameters.setSearchSubtree("true".equalsIgnoreCase(tagValueMap.get("search-sub-tree")));

            // If there is a password unencrypted, then encrypt it.
            password = tagValueMap.get("password-unencrypted");
            // An empty plain-text value is ignored, which keeps the encrypted password set above.
            // A non-empty one replaces it in encrypted form before the parameters are saved.
            if (password != null && password.length() > 0 )
            {
                ldapConnectionParameters.setPassword(password, true);
                LdapUtil.save(ldapConnectionParameters);
            }
        }
        else
            throw new TDSConnectionException("LDAP configuration file is malformed");
       
        
        return;
    }
    
    

    /**
     * @return the ldapConnectionParameters
     */
    public LDAPConnectionParameters getLdapConnectionParameters()
    {
        return ldapConnectionParameters;
    }
   
}
