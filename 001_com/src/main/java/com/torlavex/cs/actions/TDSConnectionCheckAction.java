/*
 * Struts dispatch handlers that route an administrator through directory setup. Each handler
 * returns one of three forwards: admin login, the TDS configure page or the LDAP configure page.
 * The choice depends on shared state in the TDSClient and TDSInformation singletons and on
 * LdapUtil's configuration checks. Form values build connection parameters, a connection is tried,
 * and any failure text is saved on the request as an ActionMessage for the page it forwards to.
 * The TDS path also initializes the RDS Config object and the shared preference lock once a
 * connection is in place.
 */
package com.torlavex.cs.actions;

import com.hcl.cm.ldap.client.LdapCommunicationException;
import com.hcl.cm.ldap.client.LdapException;
import com.hcl.ds.ldap.LDAPConnectionParameters;
import com.hcl.ds.ldap.LdapServiceProvider;
import com.hcl.ds.ldap.LdapUtil;
import com.torlavex.cs.dynamicroles.LdapDynamicPrivilegesMgr;
import com.torlavex.cs.ldap.TDSClient;
import com.torlavex.cs.ldap.TDSConnectionException;
import com.torlavex.cs.ldap.TDSConnectionParameters;
import com.torlavex.cs.ldap.TDSInformation;
import com.torlavex.cs.ldap.TDSService;
import com.torlavex.cs.util.PTUtility;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;

public class TDSConnectionCheckAction extends DispatchAction
{
	/**
	 * Logical forward names, resolved against the mapping by ActionUtils.validateFoward.
	 */
	private final String ADMIN_LOGIN = "adminLogin";
	private final String TDS_CONFIGURE = "tdsConfigure";
	private final String LDAP_CONFIGURE = "ldapConfigure";

	private final Logger logger = Logger.getLogger(TDSConnectionCheckAction.class);

	/**
	 * Sets the initial TDS connection parameters with which connection needs to be established, in server context.
	 */
	public ActionForward checkTDSConnection(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		// Every path that reaches the check below assigns this, true or false, so the unboxing
		// there never meets null.
		Boolean isBound = null;
		ActionForward validateFoward = null;

		TDSInformation tdsInfo = TDSInformation.getInstance();

		// An existing TDS context or stored configuration means the form is ignored and the user
		// goes straight to admin login.
		if (TDSClient.getInstance().getTdsCtx() != null || tdsInfo.isTdsConfigured())
		{
			validateFoward = ActionUtils.validateFoward(ADMIN_LOGIN, mapping, request);
			isBound = true;
		}
		else
		{
			DynaActionForm tdsForm = (DynaActionForm) form;
			TDSConnectionParameters tdsParams = new TDSConnectionParameters();
			tdsParams.setUrl(tdsForm.getString("url"));
			tdsParams.setUser(tdsForm.getString("user"));
			tdsParams.setPassword(tdsForm.getString("password"), true);

			try
			{
				// The connection attempt happens in this call. A failure arrives as
				// TDSConnectionException, so reaching the next line means the bind worked.
				TDSInformation.getInstance().setTdsInformation(tdsParams);
				logger.info("Redirect user to admin login page as connection to RDS succeeded.");
				validateFoward = ActionUtils.validateFoward(ADMIN_LOGIN, mapping, request);
				isBound = true;
			}
			catch (TDSConnectionException exception)
			{
				ActionMessages messages = new ActionMessages();
				// The false argument makes Struts show the exception text as literal text instead
				// of looking it up as a resource key.
				messages.add("exception", new ActionMessage(exception.getMessage(), false));

				saveMessages(request, messages);

				validateFoward = ActionUtils.validateFoward(TDS_CONFIGURE, mapping, request);
				isBound = false;
			}
		}

		// True on both the already-bound and the newly-bound paths. Setup failures below are only
		// logged and leave the chosen forward unchanged.
		if (isBound)
		{
			try
			{
				// Initialize 'Config' object in RDS and the shared preference lock.
				new LdapDynamicPrivilegesMgr().initRdsConfigObject();
				// Runs only if initRdsConfigObject returned normally. An exception there skips the
				// lock initialization.
				TDSService.initializeSharedPreferenceLock();
			}
			catch (NamingException e)
			{
				log.warn("Could not create 'Config' object in RDS.");
			}
			catch (Exception e)
			{
				log.warn("Could not create 'Config' object in RDS.");
			}
		}

		return validateFoward;
	}

	/**
	 * Sets the LDAP connection parameters with which connection needs to be established in server context.
	 */
	public ActionForward checkLDAPConnection(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		ActionForward validateForward = null;

		TDSInformation.getInstance();

		// Configured means LDAP is enabled and the config file exists. In that case the form is
		// not read at all.
		if (LdapUtil.isLDAPConfigured())
		{
			logger.info("Redirect user to admin login page as connection to Directory Server succeeded.");
			validateForward = ActionUtils.validateFoward(ADMIN_LOGIN, mapping, request);
		}
		else
		{
			DynaActionForm ldapForm = (DynaActionForm) form;
			LDAPConnectionParameters ldapParams = new LDAPConnectionParameters();
			ldapParams.setUrl(ldapForm.getString("url"));
			ldapParams.setUserId(ldapForm.getString("user"));

			ldapParams.setPassword(ldapForm.getString("password"), true);
			ldapParams.setLoginAttribute(ldapForm.getString("loginAttribute"));
			ldapParams.setSearchBase(ldapForm.getString("searchBase"));
			ldapParams.setFilter(ldapForm.getString("filterCriteria"));
			// An HTML checkbox submits on when checked, so any other value gives false.
			ldapParams.setSearchSubtree(ldapForm.getString("searchSubTree").equalsIgnoreCase("on") ? true : false);

			// The entered values are copied onto the request so the forwarded page can read them
			// back after a test or a failure.
			request.setAttribute("url", ldapForm.getString("url"));
			request.setAttribute("adminUser", ldapForm.getString("user"));
			request.setAttribute("password", ldapForm.getString("password"));
			request.setAttribute("loginAttribute", ldapForm.getString("loginAttribute"));
			request.setAttribute("searchBase", ldapForm.getString("searchBase"));
			request.setAttribute("filterCriteria", ldapForm.getString("filterCriteria"));

			try
			{
				// Test mode only probes the server and always returns to the LDAP configure page
				// with a result message. Otherwise the connection is initialized and the user
				// moves on to admin login.
				if ((Boolean) ldapForm.get("testConnectionEnabled") == true)
				{
					logger.info("Testing LDAP connection...");
					// A result of 0 is reported as a connection that worked but found no user. Any
					// other value is reported as full success.
					if (LdapServiceProvider.testConnection(ldapParams) == 0)
					{
						ActionMessages messages = new ActionMessages();
						messages.add("Success", new ActionMessage("TCWConnection was successful but unable to find any user with given configuration", false));

						saveMessages(request, messages);
					}
					else
					{
						ActionMessages messages = new ActionMessages();
						messages.add("Success", new ActionMessage("TCSConnection was successful", false));

						saveMessages(request, messages);
					}
					validateForward = ActionUtils.validateFoward(LDAP_CONFIGURE, mapping, request);
				}
				else
				{
					// Must return normally to reach admin login. An LdapException goes to the
					// catch and back to the configure page.
					LdapServiceProvider.testAndInitializeConnection(ldapParams);

					logger.info("Redirect user to admin login page as connection to DS succeeded.");
					validateForward = ActionUtils.validateFoward(ADMIN_LOGIN, mapping, request);
				}
			}
			catch (LdapException exception)
			{
				String msg = exception.getMessage();

				// Communication failures show the generic tdsConnectionCheck resource text. Every
				// other LdapException shows its own message.
				if (exception instanceof LdapCommunicationException)
					msg = PTUtility.getSystemData().getResourceString("tdsConnectionCheck");

				ActionMessages messages = new ActionMessages();
				messages.add("exception", new ActionMessage(msg, false));

				saveMessages(request, messages);

				validateForward = ActionUtils.validateFoward(LDAP_CONFIGURE, mapping, request);
			}
		}

		return validateForward;
	}

	/**
	 * Redirects to the matching configuration page or to the Admin login page. When TDS connection parameters are available,
	 * they are populated into the form and a connection is attempted with them.
	 */
	public ActionForward populateConnectionParameters(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		ActionForward validateForward = null;

		TDSInformation tdsInfo = TDSInformation.getInstance();

		// Branch order matters. With LDAP enabled and no file, the user gets the LDAP page. With
		// LDAP enabled and the file present, the next branch sends the user to login. With LDAP
		// disabled, control falls through to the TDS checks.
		if (PTUtility.getSystemData().isLdapEnabled() && !LdapUtil.isLdapConfigFileExists())
		{
			validateForward = ActionUtils.validateFoward(LDAP_CONFIGURE, mapping, request);
		}
		else if (LdapUtil.isLDAPConfigured())
		{
			logger.info("Redirect user to admin login page as connection to LDAP succeeded.");
			validateForward = ActionUtils.validateFoward(ADMIN_LOGIN, mapping, request);
		}
		else if (TDSClient.getInstance().getTdsCtx() == null && !tdsInfo.isTdsConfigured())
		{
			validateForward = ActionUtils.validateFoward(TDS_CONFIGURE, mapping, request);

			// Stored parameters prefill url and user, never the password, and a connection is
			// tried at once. Success switches the forward to admin login. Failure keeps the TDS
			// page and adds the error message.
			if (tdsInfo.isTDSParamsAvailable())
			{
				TDSConnectionParameters tdsParams = tdsInfo.getTdsConnectionParameters();

				DynaActionForm tdsForm = (DynaActionForm) form;

				tdsForm.set("url", tdsParams.getUrl());
				tdsForm.set("user", tdsParams.getUser());
				try
				{
					TDSClient.getInstance().initializeTDS(tdsInfo.getTdsConnectionParameters());
					logger.info("Redirect user to admin login page as connection to TDS succeeded.");
					validateForward = ActionUtils.validateFoward(ADMIN_LOGIN, mapping, request);
				}
				catch (TDSConnectionException e)
				{
					ActionMessages messages = new ActionMessages();
					messages.add("exception", new ActionMessage(e.getMessage(), false));

					saveMessages(request, messages);
				}
			}
		}
		else
		{
			// Reached when a TDS context is already bound or TDS is already configured.
			logger.info("Redirect user to admin login page as connection to TDS succeeded.");
			validateForward = ActionUtils.validateFoward(ADMIN_LOGIN, mapping, request);
		}

		return validateForward;
	}
}
