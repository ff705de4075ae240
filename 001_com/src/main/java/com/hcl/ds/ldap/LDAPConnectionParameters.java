package com.hcl.ds.ldap;

import com.torlavex.cs.ChangeRuntimeException;
import com.torlavex.cs.util.PasswordManager;

import org.apache.log4j.Logger;

/**
 *         <p>
 *         LDAP Connection parameters using url,user,password,and loginAttribute
 *         </p>
 * 
 */

public class LDAPConnectionParameters
{
    // URL for directory server.
    private String url = null;

    // User name.
    private String userId = null;

    // Password of the user
    private String password = null;

    // login Attribute used to authenticate a user's identity.
    // Used to retrieve actual user id from having userid in login attribute
    // Ex: If "login-attribute" is set to "cn"
    // then user-id of cn=someuser, ou=Users
    // returns "someuser"
    private String loginAttribute = null;

    // The base where searching starts.
    private String searchBase = null;

    // The actual search criteria.
    private String filter = null;

    // indicates search whole subtree true or just single level false
    private boolean searchSubtree = false;
    
    private static Logger log = Logger.getLogger(LDAPConnectionParameters.class);

    /**
     * Extracts the value of the login attribute from the user DN.
     * 
     * @return the actual user id, or null if the login attribute is not part of the user id
     */
    public String getUserActualId() {
        String actualId = null;
        // Both userId and loginAttribute must be set, otherwise a NullPointerException is thrown.
        // Only the first DN component that starts with the login attribute and '=' is used.
        int at = ("," + userId).indexOf("," + loginAttribute + "=");
        if (at >= 0) {
            // The extra 1 skips the '='. Example: userId "cn=someuser,ou=Users" with
            // loginAttribute "cn" gives start 0+2+1=3, end at the comma at 11, and the result
            // "someuser".
            int start = at+loginAttribute.length()+1;
            int end = userId.indexOf(',', start);
            // With no following comma the attribute is the last component, so the value runs to
            // the end.
            if (end < 0) {
                end = userId.length();
            }
            actualId=userId.substring(start,end);
        }
        return actualId;
    }

    /**
     * @return the url
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * @param url
     *        the url to set
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * @return the userId
     */
    public String getUserId()
    {
        return userId;
    }

    /**
     * @param userId
     *        the userId to set
     */
    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    /**
     * @return the encryptedPassword
     */
    public String getUnDecryptedPassword()
    {
        // This is the stored form: the encrypted value unless setPassword was given plain text
        // with encrypt false.
        return password;
    }

    /**
     * @return the password
     */
    public String getPassword()
    {
        PasswordManager pwdMgr;
        String decryptedPassword;
        try
        {
            pwdMgr = new PasswordManager();
            // The password is decrypted on every call with a new PasswordManager, and the plain
            // text is never cached.
            decryptedPassword = pwdMgr.decrypt(password);
        }
        catch (ChangeRuntimeException e)
        {
            // On failure an empty string is returned instead of an exception, so callers go on
            // with an empty password.
            decryptedPassword = "";
            log.error("Class : LDAPConnectionParameters, Failed to decrypt Directory Server admin user password. May not be able to connect to Directory Server.", e);
        }
        return decryptedPassword;
    }

    /**
     * @param password
     *        the password to set
     * @param encrypt
     *        whether the given password must be encrypted before storing
     */
    public void setPassword(String password, boolean encrypt)
    {
        // With encrypt false the value is stored as given. The configuration loader uses this for
        // a password tag that is already encrypted.
        if ( encrypt )
        {
            try
            {
                PasswordManager pwdMgr = new PasswordManager();
                this.password = pwdMgr.encrypt(password);
               
            }
            catch (ChangeRuntimeException e)
            {
                // If encryption fails the stored password becomes empty, and the given value is
                // dropped.
                this.password = "";
                log.error("Class : LDAPConnectionParameters, Failed to decrypt Directory Server admin user password. May not be able to connect to Directory Server.", e);
            }
         }
        else
            this.password = password;
    }

    /**
     * @return the loginAttribute
     */
    public String getLoginAttribute()
    {
        return loginAttribute;
    }

    /**
     * @param loginAttribute
     *        the loginAttribute to set
     */
    public void setLoginAttribute(String loginAttribute)
    {
        this.loginAttribute = loginAttribute;
    }

    /**
     * @return the searchBase
     */
    public String getSearchBase()
    {
        return searchBase;
    }

    /**
     * @param searchBase
     *        the searchBase to set
     */
    public void setSearchBase(String searchBase)
    {
        this.searchBase = searchBase;
    }

    /**
     * @return the filter
     */
    public String getFilter()
    {
        return filter;
    }

    /**
     * @param filter
     *        the filter to set
     */
    public void setFilter(String filter)
    {
        this.filter = filter;
    }

    /**
     * @return the searchSubtree
     */
    public boolean isSearchSubtree()
    {
        return searchSubtree;
    }

    /**
     * @param searchSubtree
     *        the searchSubtree to set
     */
    public void setSearchSubtree(boolean searchSubtree)
    {
        this.searchSubtree = searchSubtree;
    }

}
