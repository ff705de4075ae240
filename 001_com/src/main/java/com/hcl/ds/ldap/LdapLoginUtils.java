/*
 * Authenticates users against the directory server and turns the outcome into a LoginResult or a
 * LoginException, through three entry points: loginAdmin, preLogin and userLogin. The shared path
 * runs validateLoginParameters, then authenticate, which calls
 * LdapServiceProvider.authenticaticate, and then authenticateAndAuthorize, which gets a session
 * token from LoginUtils.authorizeOnLocalDatabase. Each entry point maps the exception and its
 * cause to a resource-bundle message in its own way. loginAdmin and preLogin return a result
 * carrying the message, while userLogin rethrows it as a LoginException. preLogin runs
 * LoginUtils.performPreLoginCheck first, and after a successful authentication it attaches the
 * user's databases and roles.
 */
package com.hcl.ds.ldap;

import com.hcl.cm.ldap.client.LdapAuthenticationException;
import com.hcl.cm.ldap.client.LdapException;
import com.torlavex.cs.DatabaseUnavailableException;
import com.torlavex.cs.config.StringBundle;
import com.torlavex.cs.ldap.TDSService;
import com.torlavex.cs.ldap.TdsSsoTokenUtils;
import com.torlavex.cs.user.UserUtils;
import com.torlavex.cs.util.LicensingException;
import com.torlavex.cs.util.LoginException;
import com.torlavex.cs.util.LoginResult;
import com.torlavex.cs.util.LoginUtils;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;
import com.torlavex.cs.util.TDSUtils;
import com.torlavex.tds.common.TDSAccountExpiredException;
import com.torlavex.tds.common.TDSInactiveUserException;
import com.torlavex.tds.common.TDSInvalidCredentialsException;
import com.torlavex.tds.common.TDSLogonNotPermittedException;
import com.torlavex.tds.common.TDSNoSuchObjectException;
import com.torlavex.tds.common.TDSPasswordExpiredException;
import com.torlavex.tds.common.TDSPasswordLockOutException;
import com.torlavex.tds.common.TDSPasswordResetException;
import com.torlavex.tds.common.TDSUserLockedException;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.directory.InvalidSearchFilterException;

import org.apache.log4j.Logger;

public class LdapLoginUtils
{
	private static final Logger	log					= Logger.getLogger(LoginUtils.class);
	static LoginResult				adminLoginResult	= new LoginResult();

   /**Authenticate and setup admin context
    *
    * @param userName the login name
    * @param password the password used for logging into RDS
    * @param userType the type of login (User or Admin)
    * @param database the database used for login
    * @return result of the login operation
    */
   public static LoginResult loginAdmin(String userName,String password,String userType,String database) {
      LoginResult loginResult = null;

      try
      {
         // Any LdapException or LoginException is caught below and turned into a result with a
         // message. Other exception types propagate to the caller.
         loginResult = authenticateAndAuthorize(userName,password,userType,database,true);
      }
      catch(LdapException ldapEx) {
         loginResult=new LoginResult();
         // An authentication failure gets the generic message. Other LdapExceptions, such as the
         // one init raises when no connection parameters are loaded, keep their own text.
         if(ldapEx instanceof LdapAuthenticationException) {
            loginResult.setErrorMessage(PTUtility.getSystemData().getResourceString("authenticationFailed"));
         } else {
            loginResult.setErrorMessage(ldapEx.getMessage());
         }
      }
      catch(LoginException ex)
      {
         // If the cause matches none of the branches below, the method returns a fresh LoginResult
         // with nothing set on it.
         String errorMessage = null;
         Throwable cause = ex.getCause();
         loginResult=new LoginResult();

         // A LoginException with no cause was raised directly, for example by
         // validateLoginParameters or by authenticate's nonChangeUser check, so its message is
         // used as it is.
         if(cause == null)
         {
            errorMessage = ex.getMessage();
            loginResult.setErrorMessage(errorMessage);
            log.info("Authentication failed for user '" + userName + "'.");
         }
         else if(cause instanceof TDSNoSuchObjectException
               || cause instanceof InvalidSearchFilterException
               || cause instanceof InvalidNameException
               || cause instanceof TDSInvalidCredentialsException
               || cause instanceof AuthenticationException)
         {
            errorMessage = PTUtility.getSystemData().getResourceString("authenticationFailed");
            loginResult.setErrorMessage(errorMessage);
				log.info("Authentication failed for user '" + userName + "'.");
         }
         else if (cause instanceof TDSPasswordExpiredException)
         {
            // Password is expired!
            log.info("Password expired for "+userName);
            // An expired password still counts as authenticated, with the password policy
            // attached, but only when TDSService can map the login to a synergy user name.
            // Otherwise the result only marks the pre-login check as passed and carries
            // nonChangeUser.
            String synergyUserName = TDSService.getSynergyUserName(userName);
            if (synergyUserName != null) {
               loginResult.setSynergyUserName(synergyUserName);
               loginResult.setPasswordExpired(true);
               loginResult.setAuthSuccess(true);
               loginResult.setPasswordPolicy(TDSUtils.getPasswordPolicy());
            } else {
               loginResult.setPreLoginCheckSuccess(true);
               errorMessage=PTUtility.getSystemData().getResourceString("nonChangeUser", userName);
               loginResult.setErrorMessage(errorMessage);
            } 
         }
         else if ( cause instanceof TDSPasswordResetException)
         {
            // Password has been reset and needs to be changed!
            log.info("Password reset for "+userName);
            // A reset password is treated like an expired one, and the user is also allowed to
            // change it. The tdsPasswdResetMessage is set as the error message even though
            // authSuccess is true.
            String synergyUserName = TDSService.getSynergyUserName(userName);
            if (synergyUserName != null ) {
               loginResult.setSynergyUserName(synergyUserName);
               loginResult.setPasswordReset(true);
               loginResult.setAuthSuccess(true);
               loginResult.setPasswordPolicy(TDSUtils.getPasswordPolicy());
               // This user can change his/her rds password.
               loginResult.setCanUserChangePassword(true);
               loginResult.setErrorMessage(PTUtility.getSystemData().getResourceString("tdsPasswdResetMessage"));
            } else {
               loginResult.setPreLoginCheckSuccess(true);
               errorMessage=PTUtility.getSystemData().getResourceString("nonChangeUser", userName);
               loginResult.setErrorMessage(errorMessage);
            }
         }
         else if ( cause instanceof TDSInactiveUserException)
         {
            errorMessage = PTUtility.getSystemData().getResourceString("tdsUserDisabled");
            loginResult.setErrorMessage(errorMessage);
            log.info("User "+userName+" is disabled." );
         }
         else if ( cause instanceof TDSPasswordLockOutException )
         {
            // Both lockout causes use the same tdsUserLocked text, read from the "531_patch"
            // bundle instead of the system data.
            errorMessage = StringBundle.forName("531_patch").getResourceString("tdsUserLocked");
            loginResult.setErrorMessage(errorMessage);
            log.info("User "+userName+" password is locked." );
         }
         else if( cause instanceof TDSUserLockedException)
         {
            log.info("Account for user '" + userName + "' is locked.");
            errorMessage = StringBundle.forName("531_patch").getResourceString("tdsUserLocked");
            loginResult.setErrorMessage(errorMessage);
         }
         else if( cause instanceof TDSAccountExpiredException)
         {
				log.info("Account for user '" + userName + "' is expired.");
            errorMessage = PTUtility.getSystemData().getResourceString("tdsUserAccountExpired");
            loginResult.setErrorMessage(errorMessage);
         }
         else if( cause instanceof TDSLogonNotPermittedException)
         {
				log.info("User Login is not permitted at this time.");
            errorMessage = PTUtility.getSystemData().getResourceString("tdsNoLogonPermitted");
            loginResult.setErrorMessage(errorMessage);
         }
         else if (cause instanceof CommunicationException )
         {
				// RDS server is not up and running or is not accessible!
            loginResult.setPreLoginCheckSuccess(false);
            // CommunicationException is a subclass of NamingException. Both branches mark the
            // pre-login check as failed and report authServerUnavailable.
            errorMessage = PTUtility.getSystemData().getResourceString("authServerUnavailable");
            loginResult.setErrorMessage(errorMessage);
            log.info("Unable to establish connection with RDS");
         }
         else if( cause instanceof NamingException )
         {
				loginResult.setPreLoginCheckSuccess(false);
            errorMessage = PTUtility.getSystemData().getResourceString("authServerUnavailable");
            loginResult.setErrorMessage(errorMessage);
            log.info("Unable to establish connection with RDS");
         }
         else if( cause instanceof LicensingException || cause instanceof LoginException)
         {
            // A licensing failure, or a LoginException nested as the cause, passes its own message
            // through.
            loginResult.setErrorMessage(cause.getMessage());
         }
      }
      return loginResult;
   }

   /**
    * @param userName the login name
    * @param password the password
    * @return result of the pre-login check and authentication
    */
   public static LoginResult preLogin(String userName,String password)
   {
      // This result is the one that collects errors when authenticate throws, because the
      // assignment from authenticate never happens in that case.
      LoginResult loginResult = new LoginResult();

      try
      {
         // If the pre-login check fails, the method returns at once with preLoginCheckSuccess
         // false and skips authentication entirely.
         LoginUtils.performPreLoginCheck();
      }
		catch (LoginException ex)
      {
         loginResult.setPreLoginCheckSuccess(false);
         String errorMessage = ex.getMessage();
         loginResult.setErrorMessage(errorMessage);
         return loginResult;
      }

      try
      {
         // The user type is fixed to "User", so this always goes through the directory and never
         // through the local admin account check.
         loginResult=authenticate(userName,password,true, "User");
      }
		catch (LdapException ex)
		{
			// LdapException causes are mapped as follows: no cause or AuthenticationException
			// gives authenticationFailed, a communication or naming failure gives
			// authServerUnavailable, and anything else gives the exception's own message.
			Throwable cause =  ex.getCause();
         if (loginResult == null){
            loginResult = new LoginResult();
         }

			if (cause == null)
			{
				String errorMessage = PTUtility.getSystemData().getResourceString("authenticationFailed");
               loginResult.setErrorMessage(errorMessage);
				log.info("Authentication failed for user '" + userName + "'.");
			}
			else if (cause instanceof AuthenticationException)
			{
				// authentication failed
				String errorMessage = PTUtility.getSystemData().getResourceString("authenticationFailed");
               loginResult.setErrorMessage(errorMessage);
			}
			else if( cause instanceof CommunicationException )
			{
				// RDS server is not up and running or is not accessible!
				String errorMessage = PTUtility.getSystemData().getResourceString("authServerUnavailable");
               loginResult.setErrorMessage(errorMessage);
			}
			else if( cause instanceof NamingException )
			{
				// RDS server is not up and running or is not accessible!
				String errorMessage = PTUtility.getSystemData().getResourceString("authServerUnavailable");
               loginResult.setErrorMessage(errorMessage);
			}
			else
			{
				// Some other error!
				String errorMessage = ex.getMessage();
               loginResult.setErrorMessage(errorMessage);
			}
		}
		catch (LoginException ex)
		{
			// This mapping mostly mirrors loginAdmin, with a few differences. An
			// LdapAuthenticationException cause is handled here, connection failures report
			// tdsConnectionCheck rather than authServerUnavailable, and LicensingException has no
			// branch, so an unmatched cause leaves no message.
			Throwable cause =  ex.getCause();
			String errorMessage = null;

         if (loginResult == null){
            loginResult = new LoginResult();
         }

			if(cause == null)
			{
				loginResult.setErrorMessage(ex.getMessage());
				log.info("Authentication failed for user '" + userName + "'.");
			}
			else if(cause instanceof LdapAuthenticationException)
			{
				errorMessage = PTUtility.getSystemData().getResourceString("authenticationFailed");
            loginResult.setErrorMessage(errorMessage);
				log.info("Authentication failed for user '" + userName + "'.");
			}
			else if(cause instanceof TDSNoSuchObjectException
					  || cause instanceof InvalidSearchFilterException
					  || cause instanceof InvalidNameException
					  || cause instanceof TDSInvalidCredentialsException
					  || cause instanceof AuthenticationException)
			{

				errorMessage = PTUtility.getSystemData().getResourceString("authenticationFailed");
				loginResult.setErrorMessage(errorMessage);
				log.info("Authentication failed for user '" + userName + "'.");
			}
			else if(cause instanceof TDSPasswordExpiredException)
			{
				// Password is expired!
            log.info("Password expired for "+userName);
            // An expired password with a known synergy user name sets authSuccess, so the database
            // and role lookup after the catch also runs for this user.
            String synergyUserName = TDSService.getSynergyUserName(userName);
            if (synergyUserName != null) {
               loginResult.setSynergyUserName(synergyUserName);
               loginResult.setPasswordExpired(true);
               loginResult.setAuthSuccess(true);
               loginResult.setPasswordPolicy(TDSUtils.getPasswordPolicy());      
            } else {
               errorMessage = PTUtility.getSystemData().getResourceString("nonChangeUser", userName);
               loginResult.setErrorMessage(errorMessage);
               log.info(userName+" is not a change user");
            }            
			}
			else if(cause instanceof TDSPasswordResetException)
			{
				// Password has been reset and needs to be changed!
            log.info("Password has been reset for "+userName);
            // The reset case likewise sets authSuccess, so the database lookup below also runs for
            // this user.
            String synergyUserName = TDSService.getSynergyUserName(userName);
            if (synergyUserName != null ) {
               loginResult.setSynergyUserName(synergyUserName);
               loginResult.setAuthSuccess(true);
               loginResult.setCanUserChangePassword(true);
               loginResult.setPasswordReset(true);
               loginResult.setPasswordPolicy(TDSUtils.getPasswordPolicy());
               errorMessage=PTUtility.getSystemData().getResourceString("tdsPasswdResetMessage");
               loginResult.setErrorMessage(errorMessage);
            } else {
               errorMessage = PTUtility.getSystemData().getResourceString("nonChangeUser", userName);
               loginResult.setErrorMessage(errorMessage);
            }
			}
			else if(cause instanceof TDSInactiveUserException)
			{
				errorMessage = PTUtility.getSystemData().getResourceString("tdsUserDisabled");
				loginResult.setErrorMessage(errorMessage);
				log.info("User "+userName+" is disabled." );
			}
			else if( cause instanceof TDSPasswordLockOutException ){
            errorMessage = StringBundle.forName("531_patch").getResourceString("tdsUserLocked");
				loginResult.setErrorMessage(errorMessage);
				log.info("User "+userName+" password is locked." );
			}
			else if( cause instanceof TDSUserLockedException)
			{
				log.info("Account for user '" + userName + "' is locked.");
				errorMessage = StringBundle.forName("531_patch").getResourceString("tdsUserLocked");
				loginResult.setErrorMessage(errorMessage);
			}
			else if( cause instanceof TDSAccountExpiredException)
			{
				log.info("Account for user '" + userName + "' is expired.");
				errorMessage = PTUtility.getSystemData().getResourceString("tdsUserAccountExpired");
				loginResult.setErrorMessage(errorMessage);
			}
			else if( cause instanceof TDSLogonNotPermittedException)
			{
				log.info("USer Login is not permitted at this time.");
				errorMessage = PTUtility.getSystemData().getResourceString("tdsNoLogonPermitted");
				loginResult.setErrorMessage(errorMessage);
			}
			else if (cause instanceof CommunicationException )
			{
				// RDS server is not up and running or is not accessible!
            loginResult.setPreLoginCheckSuccess(false);
				errorMessage = PTUtility.getSystemData().getResourceString("tdsConnectionCheck");
				loginResult.setErrorMessage(errorMessage);
				log.info("Unable to establish connection with RDS");
			}
			else if( cause instanceof NamingException )
			{
				// RDS server is not up and running or is not accessible!
            loginResult.setPreLoginCheckSuccess(false);
				errorMessage = PTUtility.getSystemData().getResourceString("tdsConnectionCheck");
				loginResult.setErrorMessage(errorMessage);
				log.info("Unable to establish connection with RDS");
			}
			else if( cause instanceof LoginException)
			{
            loginResult.setErrorMessage(cause.getMessage());
			}
   	}

      // After the login result has been determined, see if there is a
      // synergy user with same user name.
      if (loginResult.isAuthSuccess()) {
         String synergyUserName;
         // If the login name equals the local admin ID, databases are looked up for the configured
         // database admin. Any other login name is used as is.
         if (userName.equals(ServiceLocator.getLocalAdminService().getLocalAdminUserId()))
         {
            // synergy admin is defined as admin user from RDS
            synergyUserName = ServiceLocator.getLocalAdminService().getDatabaseAdmin();
         }
         else
         {
            // synergy user is defined as the login name
            synergyUserName = userName;
         }

         // Only getDatabaseAdmin can leave this null, because userName.equals above would already
         // have thrown on a null login name. In that case the success is withdrawn and
         // nonChangeUser is reported.
         if (synergyUserName != null) {
            // Lowercasing matches what authenticateAndAuthorize passes to
            // authorizeOnLocalDatabase. For example, "JSmith" is looked up as "jsmith".
            if(PTUtility.getSystemData().isLowerCaseLdapUsernamesEnabled()) {
               synergyUserName = synergyUserName.toLowerCase();
            }
            loginResult.setDatabaseAndRole(UserUtils.getValidDatabasesWithWebRolesByUser(synergyUserName));
         } else {
            loginResult.setAuthSuccess(false);
            String errorMessage=PTUtility.getSystemData().getResourceString("nonChangeUser", userName);
            loginResult.setErrorMessage(errorMessage);
            log.info(userName+" is not a change user");
         }
      }

      
		return loginResult;
   }

	/**User login into a change database on a local server.
    * This user must exist in the associated RDS.
    *
	 * @param userName
	 * @param password
	 * @param userType User or admin
	 * @param database
    * @exception LoginException thrown if user is unable to login for an unforseen or unknown reason.
	 */
	public static LoginResult userLogin(String userName, String password, String userType, String database) throws LoginException
   {
      // On a remote server, every user type except "Admin" is rejected before the directory is
      // contacted.
      if (!userType.equals("Admin") && ServiceLocator.getServerTypeService().isRemoteServer())
      {
         throw new LoginException(PTUtility.getSystemData().getResourceString("userLoginToRemoteErrMsg"));
      }
		LoginResult loginResult = null;
      LoginException loginEx = null;

      try
      {
			// The token comes from authenticateAndAuthorize. It is left unset when that method
			// returned early because days remain before the password expires.
			loginResult=authenticateAndAuthorize(userName,password,userType,database,false);
			// Setup the sso tokens if enabled
			String token=loginResult.getToken();
         if(PTUtility.getSystemData().isSessionSharingEnabled())
         {
				TdsSsoTokenUtils.manageSsoToken(token);
			}
      }
      catch(LdapException ldapEx)
      {
         String loginMsg=ldapEx.getMessage();
         // An authentication failure gets the generic resource message; any other LdapException
         // keeps its own. Either is rethrown as a LoginException caused by it.
         if(ldapEx instanceof LdapAuthenticationException) {
            loginMsg = PTUtility.getSystemData().getResourceString("authenticationFailed");
         }
         throw new LoginException(loginMsg, ldapEx);
      }
      catch(LoginException ex)
      {
         Throwable cause = ex.getCause();
         String errorMessage = null;

			// DatabaseUnavailableException is a LoginException subtype. It is rethrown unchanged,
			// so callers can still tell it apart from other login failures.
			if(ex instanceof DatabaseUnavailableException) {
				throw ex;
			}

         if(cause == null)
         {
            errorMessage = ex.getMessage();
            log.info("Authentication failed for user '" + userName + "'.");
         }
         else if(cause instanceof TDSNoSuchObjectException
				  || cause instanceof InvalidSearchFilterException
				  || cause instanceof InvalidNameException
				  || cause instanceof TDSInvalidCredentialsException)
         {
				log.info("Authentication failed for user '" + userName + "'.");
            errorMessage = PTUtility.getSystemData().getResourceString("authenticationFailed");
         }
         else if(cause instanceof LicensingException)
         {
            // A licensing failure is rethrown immediately with its cause attached. Every other
            // case falls through to build a new LoginException without a cause.
            throw new LoginException(cause.getMessage(), cause);
         }
         else
         {
            errorMessage = cause.getMessage();
         }

         loginEx = new LoginException(errorMessage);
      }

      // loginEx is set only in the LoginException catch, so a normal return always carries the
      // authenticated and authorized result.
      if(loginEx != null)
      {
         throw loginEx;
      }

      return loginResult;
   }

   private static LoginResult authenticate(String userName, String password,boolean adminLogin,String userType)
			throws LdapException, LoginException
	{
		LoginResult loginResult = new LoginResult();
      String synergyUserName = null;
		try
		{
         // authenticaticate either returns a flag or throws. A false return leaves synergyUserName
         // null and is reported as a nonChangeUser LoginException.
         if (LdapServiceProvider.authenticaticate(userName,password,userType))
         {
            // User successfully authenticated
				synergyUserName=userName;
				loginResult.setAuthSuccess(true);
			}

			if (synergyUserName == null || "".equals(synergyUserName))
			{
            String errorMessage = PTUtility.getSystemData().getResourceString("nonChangeUser", userName);
				throw new LoginException(errorMessage);
			}
			// The synergy user name is the login name exactly as typed. Any lowercasing happens
			// later, when the name is authorized.
			loginResult.setSynergyUserName(synergyUserName);
		}
		catch(LdapException ex)
		{
			throw ex;
		}

		return loginResult;
	}

	/**User provides user name and password and user type. 
	 * This method authenticates the user and authorizes the login on the local database.
	 * @param userName
	 * @param password
	 * @param userType
	 * @param database
	 * @param adminLogin
	 * @throws LoginException
	 * @throws LdapException 	 */
	private static LoginResult authenticateAndAuthorize(String userName, String password, String userType,
			String database,boolean adminLogin) throws LoginException, LdapException
	{
		// Empty inputs are rejected here, before the directory server is contacted.
		validateLoginParameters(userName, password, userType, database);

      String synergyUserName = null;
      String token = null;
      LoginResult loginResult=null;
		try
		{
         loginResult=authenticate(userName,password,adminLogin,userType);
		}
		catch(LdapException ex)
		{
			throw ex;
      }

      // Admin logins are authorized on the local database under the fixed name "_change_admin",
      // not under the login name.
      if(userType.equals("Admin"))
      {
         loginResult.setSynergyUserName("_change_admin");
      }
      synergyUserName=loginResult.getSynergyUserName();

		try {
			// With lowercasing enabled, "JSmith" is authorized as "jsmith". "_change_admin" is
			// already lowercase and stays the same.
			if(PTUtility.getSystemData().isLowerCaseLdapUsernamesEnabled()) {
            token = LoginUtils.authorizeOnLocalDatabase(synergyUserName.toLowerCase(), database, null, userType);
			} 
			else {
            token = LoginUtils.authorizeOnLocalDatabase(synergyUserName, database, null, userType);
			}
         // The token is set only when authorization succeeds. On the early return in the catch
         // below, the result has none.
         loginResult.setToken(token);
		} catch(LoginException e) {
			// Still return the result while days remain before the password expires
			if ( loginResult.getDaysToExpire() > 0 )
            return loginResult;
			else
				throw e;
		}

      return loginResult;
   }

   /**Makes sure input parameters are valid.
    *
    * @param userName the login name
    * @param password password used to login into RDS
    * @param userType type of login (User or Admin)
    * @param database to login into
    * @throws LoginException is thrown if the parameters do not pass
    */
   private static void validateLoginParameters(String userName, String password, String userType, String database) throws LoginException
   {
      // Only empty strings fail this check. The java0566 message receives the user name, user type
      // and database as its arguments.
      if("".equals(userName) || "".equals(password) || "".equals(userType))
      {
         String[] args = { userName, userType, database };
         String errorMessage = PTUtility.getSystemData().getResourceString("java0566", args);
         throw new LoginException(errorMessage);
      }

      // Admin logins may leave the database empty. Any other type needs one, so userType "User"
      // with database "" throws here.
      if(!userType.equals("Admin") && "".equals(database))
      {
         String[] args = { userName, userType, database };
         String errorMessage = PTUtility.getSystemData().getResourceString("java0566", args);
         throw new LoginException(errorMessage);
      }
   }

}
