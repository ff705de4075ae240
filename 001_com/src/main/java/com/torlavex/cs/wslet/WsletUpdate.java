/*
 * Builds JavaScript variable declarations, or HTML option elements, that answer one request,
 * choosing the reply by which request parameter is present. doRun asks getControlType for the
 * request kind and dispatches to the package-list builders, the security-data block or the
 * directory-status check. Package data comes from the packages.cfg index under the package base
 * directory and from each package directory's VERSION.txt and README.txt; GetInstalledPackageList
 * reads the delimited lines of packages.cfg once per field. Package lists can hide CRPROCESS
 * packages from users who lack the ccm_admin role, and a remote server narrows the package types
 * offered. Most text values are passed through PTUtility.escape16 and emitted inside unescape()
 * for the browser to decode.
 */
package com.torlavex.cs.wslet;

import com.hcl.ds.ldap.LdapServiceProvider;
import com.torlavex.cs.ChangeApi;
import com.torlavex.cs.ldap.TDSClient;
import com.torlavex.cs.process.PackageInstaller;
import com.torlavex.cs.util.PTError;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.ServiceLocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Vector;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * The WsletUpdate class answers package, security data and TDS status
 * requests with JavaScript or HTML fragments.  This class extends the
 * Wslet class.
 */


public class WsletUpdate extends Wslet
{
	/**
	 * Receives the message of a fatal error reported by the role check; the error is only logged
	 * and the list is still built.
	 */
	static final Logger log = Logger.getLogger(WsletUpdate.class);

	/**
	 * Returns the reply text, or null when nothing was appended. That happens when CCM_PACKAGE
	 * holds a value matching none of the branches below, or for an invalid action, so a null
	 * return goes with a logged failure message.
	 */
	@Override
	protected String doRun()
	{
		StringBuilder rv = new StringBuilder("");
		
		switch(getControlType())
		{
			case 1:
				// getControlType returns 1 only when CCM_PACKAGE is non-null, so param needs no
				// null check here; each match is exact and case-sensitive.
				String param = (String)getLocalParam("CCM_PACKAGE");
				if (param.compareTo("PACKAGE_TYPES") == 0)
				{
					rv.append(GetPackageTypes());
				}
				else if (param.compareTo("CCM_INSTALLED") == 0)
				{
					rv.append(GetInstalledPackages("CCM_INSTALLED", true));
				}
				else if (param.compareTo("CCM_ALL_INSTALLED") == 0)
				{
					rv.append(GetInstalledPackages("CCM_ALL_INSTALLED", false));	// include insecure packages
				}
				else if (param.compareTo("CCM_AVAILABLE") == 0)
				{
					rv.append(GetAvailablePackages("CCM_AVAILABLE", true));
				}
				else if (param.compareTo("CCM_ALL_AVAILABLE") == 0)
				{
					rv.append(GetAvailablePackages("CCM_ALL_AVAILABLE", false));	// include insecure packages
				}
				else if (param.compareTo("CCM_TEMPLATE") == 0)
				{
					rv.append(GetTemplatePackages());
				}
				else if (param.compareTo("PACKAGE_DIRECTORY") == 0)
				{
					// Returns the raw directory string, not a JavaScript statement like the other
					// branches.
					rv.append(PackageInstaller.getBasePackageDir());
				}
				break;
			// Each flag below is tested only for presence. Apart from CCM_VERSION, whose own value
			// is emitted, the values come from global parameters. An absent flag produces an empty
			// or default declaration, so all four variables are always declared.
			case 5:
				try
				{
					StringBuilder data = new StringBuilder("");
					param = (String)getLocalParam("CCM_TOKEN");
					if (param != null)
					{
						// The token is written between quotes as is, without escape16, unlike the
						// role and user values.
						data.append("var token=\"" + (String)getGlobalParam("token") +
									"\";" + PTUtility.Line_Separator);
					}
					else
					{
						data.append("var token=\"\";" + PTUtility.Line_Separator);
					}
					param = (String)getLocalParam("CCM_VERSION");
					if (param != null)
					{
						data.append("var template_version= unescape(\"" + PTUtility.escape16((String)getLocalParam("CCM_VERSION")) +
									"\");" + PTUtility.Line_Separator);
					}
					else
					{
						// 2.0 is the template version assumed when the request gives none.
						data.append("var template_version=\"2.0\";" + PTUtility.Line_Separator);
					}
					param = (String)getLocalParam("CCM_ROLE");
					if (param != null)
					{
						data.append("var role= unescape(\"" + PTUtility.escape16((String)getGlobalParam("role")) +
									"\");" + PTUtility.Line_Separator);
					}
					else
					{
						data.append("var role=\"\";" + PTUtility.Line_Separator);
					}
					param = (String)getLocalParam("CCM_USER");
					if (param != null)
					{
						data.append("var user= unescape(\"" + PTUtility.escape16((String)getGlobalParam("user")) +
									"\");" + PTUtility.Line_Separator);
					}
					else
					{
						data.append("var user=\"\";" + PTUtility.Line_Separator);
					}
					rv.append(data.toString());
				}
				catch (Exception ex)
				{
					// data is appended to rv only after all four steps succeed, so an exception
					// drops the whole block, including lines already built.
					PackageInstaller.PrintError("PTLoadData Exception: SECURITY_DATA: " + ex.getMessage());
				}
				break;
			// Only NamingException is caught in this case; any other exception leaves the method.
			case 11:
				String str = new String("");
				try {
					// When LDAP is enabled, the status comes from LdapServiceProvider. Otherwise
					// reachability is tested by opening a derived context, and reaching the next
					// line means it is up.
					if (PTUtility.getSystemData().isLdapEnabled()) {
						if (LdapServiceProvider.isLdapUp()) {
							str = new String("var tds_down= false;" + PTUtility.Line_Separator);
						} else {
							str = new String("var tds_down= true;" + PTUtility.Line_Separator);
						}
					} else {
						// throws NamingException when TDS cannot be reached
						TDSClient.getInstance().getDerivedContext();
						str = new String("var tds_down= false;" + PTUtility.Line_Separator);
					}
				} catch(NamingException e) {
					str = new String("var tds_down= true;" + PTUtility.Line_Separator);
				}
				rv.append(str);
				break;
			default:
				PackageInstaller.PrintError("WsletUpdate: Invalid Action");
		}

		// Also reached after the default branch, so an invalid action logs both messages.
		if (rv.length() == 0)
		{
			PackageInstaller.PrintError("WsletUpdate Wslet Failure");
			return null;
		}
		
		return rv.toString();
	}
	
	/**
	 * Returns HTML option elements, not JavaScript. All comes first, and on a remote server the
	 * CSREPORT and CRPROCESS choices are left out, matching the type filter in
	 * GetAvailablePackages.
	 */
	private String GetPackageTypes()
	{
		StringBuilder rv = new StringBuilder("");
		
		rv.append("<OPTION>All</OPTION>");
		
		if(!ServiceLocator.getServerTypeService().isRemoteServer()) {
			rv.append("<OPTION>CSREPORT</OPTION>");
			rv.append("<OPTION>CRPROCESS</OPTION>");
		}
		rv.append("<OPTION>CUSTOMIZATION</OPTION>");
		rv.append("<OPTION>PATCH</OPTION>");
		rv.append("<OPTION>LANGUAGE</OPTION>");
		
		return rv.toString();
	}
	
	/**
	 * Emits a JavaScript two-dimensional array named after title, with one ten-column row per
	 * packages.cfg line. Columns 0 to 2 hold fields 1 to 3, 3 and 4 the first two VERSION.txt
	 * lines, 5 the upper-cased type, 6 and 7 fields 4 and 5, 8 the whole VERSION.txt and 9 the
	 * README.txt text.
	 */
	private String GetInstalledPackages(String title, boolean checkSecurity)
	{
		Vector<String> names = new Vector<String>();
		Vector<String> floats = new Vector<String>();
		Vector<String> types = new Vector<String>();
		Vector<String> notes = new Vector<String>();
		Vector<String> depend = new Vector<String>();
		Vector<String> pkg_ver_info = new Vector<String>();
		
		StringBuilder rv = new StringBuilder("");
		
		// The five lists come from five separate reads of packages.cfg and are matched up by line
		// index j below.
		names = GetInstalledPackageList(1);
		floats = GetInstalledPackageList(2);
		types = GetInstalledPackageList(3);
		notes = GetInstalledPackageList(4);
		depend = GetInstalledPackageList(5);
		
		boolean validCrProcessUser = false;
		String token = (String) getGlobalParam("token");
		PTError pte = new PTError();
		ChangeApi capi = new ChangeApi(pte);
		// The role is checked with the request's token; a fatal error is only logged and the
		// returned value is used as is.
		validCrProcessUser = capi.ccmUserHasRoleAcrossDbs(token, "ccm_admin");
		if(pte.isFatalError()){
			log.info(pte.getMessage());
		}
		
		try
		{
			rv.append("var " + title + " = new Array();" + PTUtility.Line_Separator);
			
			// j walks packages.cfg lines while i counts emitted rows, so skipped packages leave no
			// gaps; with three lines and j=1 skipped, line j=2 becomes row 1.
			for (int j = 0, i = 0; j < names.size(); j++)
			{
				pkg_ver_info = GetPackageVersionInfo(names.elementAt(j));
				// The type used for filtering and for column 5 comes from VERSION.txt, not from
				// field 3 of packages.cfg, and is CUSTOMIZATION when that file has fewer than
				// three lines.
				String packageType = pkg_ver_info.elementAt(2).toUpperCase();
				boolean skipPackage = checkSecurity && packageType.equals("CRPROCESS") && !validCrProcessUser;
				if (!skipPackage) {
					rv.append(title + "[" + Integer.toString(i) + "] = new Array();"  + PTUtility.Line_Separator);
					rv.append(title + "[" + Integer.toString(i) + "][0] = unescape(\"" + PTUtility.escape16(names.elementAt(j)) + "\");"  + PTUtility.Line_Separator);
					rv.append(title + "[" + Integer.toString(i) + "][1] = unescape(\"" + PTUtility.escape16(floats.elementAt(j)) + "\");"  + PTUtility.Line_Separator);
					rv.append(title + "[" + Integer.toString(i) + "][2] = unescape(\"" + PTUtility.escape16(types.elementAt(j)) + "\");"  + PTUtility.Line_Separator);
					rv.append(title + "[" + Integer.toString(i) + "][3] = unescape(\"" + PTUtility.escape16(pkg_ver_info.elementAt(0)) + "\");"  + PTUtility.Line_Separator);
					rv.append(title + "[" + Integer.toString(i) + "][4] = unescape(\"" + PTUtility.escape16(pkg_ver_info.elementAt(1)) + "\");"  + PTUtility.Line_Separator);
					rv.append(title + "[" + Integer.toString(i) + "][5] = unescape(\"" + PTUtility.escape16(packageType) + "\");"  + PTUtility.Line_Separator);
					rv.append(title + "[" + Integer.toString(i) + "][6] = unescape(\"" + PTUtility.escape16(notes.elementAt(j)) + "\");"  + PTUtility.Line_Separator);
					rv.append(title + "[" + Integer.toString(i) + "][7] = unescape(\"" + PTUtility.escape16(depend.elementAt(j)) + "\");"  + PTUtility.Line_Separator);
					rv.append(title + "[" + Integer.toString(i) + "][8] = unescape(\"" + PTUtility.escape16(GetPackageVersion(names.elementAt(j))) + "\");"  + PTUtility.Line_Separator);
					rv.append(title + "[" + Integer.toString(i) + "][9] = unescape(\"" + PTUtility.escape16(GetPackageReadMe(names.elementAt(j))) + "\");"  + PTUtility.Line_Separator);
					i++;
				}
			}	
		}
		catch (Exception ex)
		{
			// A failure on any package ends the loop; the rows already written are still returned.
			PackageInstaller.PrintError("Package file read error");
		}
		
		return rv.toString();
	}
	
	/**
	 * Returns field number which (1-based) of each packages.cfg line in file order, or an empty
	 * vector when the file cannot be opened; a missing file is not logged. The base directory
	 * string is joined directly to the file name, so it must end with a separator.
	 */
	private Vector<String> GetInstalledPackageList(int which)
	{
		Vector<String> data = new Vector<String>();
		BufferedReader bReader;
		InputStreamReader inputstreamreader;
		String str;
		String packageFile = PackageInstaller.getBasePackageDir();
		packageFile += "packages.cfg";
		String encoding = "UTF-8";
		try {
		 inputstreamreader = new InputStreamReader(
                    new FileInputStream(packageFile), encoding);
		}
		catch (FileNotFoundException ex)
		{
			return data;
		}
		catch (SecurityException ex)
		{
			PackageInstaller.PrintError("Package file security error: " + packageFile);
			return data;
		}
		catch (UnsupportedEncodingException ex){
			PackageInstaller.PrintError("Package file unsupported encoding error: " + packageFile);
			return data;
		}
		
		try
		{
			bReader = new BufferedReader(inputstreamreader);

			// each line holds delimited fields; take the field numbered "which" (1-based)
			while ((str = bReader.readLine()) != null)
			{
				// ind1 ends at the start of the field and ind2 at the delimiter after it. With
				// delimiters at indexes 4 and 9 and which=2, the first loop finds 4 and ind1
				// becomes 5, and the second finds 4 then 9, giving substring(5,9).
				int ind1 = 0;
				int ind2 = 0;
				for (int i = 0; i < which - 1; i++)
				{
					if (ind1 > 0) 
					{
						ind1 = str.indexOf(PackageInstaller.Delimiter,ind1 + 1);
					}
					else
					{
						ind1 = str.indexOf(PackageInstaller.Delimiter,ind1);
					}
				}
	
				
				// Steps past the delimiter itself; for which=1, ind1 stays 0, the start of the
				// line.
				if (ind1 > 0) ++ind1;
				
				for (int i = 0; i < which; i++)
				{
					if (ind2 > 0)
					{
						ind2 = str.indexOf(PackageInstaller.Delimiter,ind2 + 1);
					}
					else
					{
						ind2 = str.indexOf(PackageInstaller.Delimiter,ind2);
					}
				}
					
				// The last field has no trailing delimiter, so it runs to the end of the line; for
				// which=1, a line without delimiters is returned whole.
				if (ind2 < 0) ind2 = str.length();
				
				data.addElement(str.substring(ind1,ind2));
			}
			bReader.close();
		}
		catch (Exception ex)
		{
			// A read error keeps the lines collected so far.
			PackageInstaller.PrintError("Package file read error: " + packageFile);
		}
	
		return data;
	}
	
	/**
	 * Returns README.txt from the package directory with each line ended by
	 * PTUtility.Line_Separator, or an empty string if it cannot be opened; a missing file is
	 * logged.
	 */
	private String GetPackageReadMe(String package_name)
	{
		BufferedReader bReader;
		InputStreamReader inputstreamreader;
		String str;
		StringBuilder rv = new StringBuilder("");
		
		String packageFile = PackageInstaller.getBasePackageDir();
		packageFile += package_name;
		packageFile += PTUtility.File_Separator;
		packageFile += "README.txt";
		String encoding = "UTF-8";
		try{
			inputstreamreader = new InputStreamReader(
                    new FileInputStream(packageFile), encoding);
		}
		catch (FileNotFoundException ex)
		{
			PackageInstaller.PrintError("Package ReadMe file not found: " + packageFile);
			return rv.toString();
		}
		catch (SecurityException ex)
		{
			PackageInstaller.PrintError("Package ReadMe file security error: " + packageFile);
			return rv.toString();
		}
		catch (UnsupportedEncodingException ex){
			PackageInstaller.PrintError("Package ReadMe file unsupported encoding error: " + packageFile);
			return rv.toString();
		}
		
		try
		{
			bReader = new BufferedReader(inputstreamreader);

			while ((str = bReader.readLine()) != null)
			{
				rv.append(str + PTUtility.Line_Separator);
			}
			bReader.close();
		}
		catch (Exception ex)
		{
			PackageInstaller.PrintError("Package ReadMe file read error: " + packageFile);
		}
		
		return rv.toString();
	}
	
	/**
	 * Reads VERSION.txt the same way GetPackageReadMe reads its file; the whole text becomes
	 * column 8 of installed rows and column 1 of available rows.
	 */
	private String GetPackageVersion(String package_name)
	{
		BufferedReader bReader;
		InputStreamReader inputstreamreader;
		String str;
		StringBuilder rv = new StringBuilder("");
		
		String packageFile = PackageInstaller.getBasePackageDir();
		packageFile += package_name;
		packageFile += PTUtility.File_Separator;
		packageFile += "VERSION.txt";
		String encoding = "UTF-8";
		try{
			inputstreamreader = new InputStreamReader(
                    new FileInputStream(packageFile), encoding);
		}
		catch (FileNotFoundException ex)
		{
			PackageInstaller.PrintError("Package Version file not found: " + packageFile);
			return rv.toString();
		}
		catch (SecurityException ex)
		{
			PackageInstaller.PrintError("Package Version file security error: " + packageFile);
			return rv.toString();
		}
		catch (UnsupportedEncodingException ex){
			PackageInstaller.PrintError("Package Version file unsupported encoding error: " + packageFile);
			return rv.toString();
		}
		
		try
		{
			bReader = new BufferedReader(inputstreamreader);

			while ((str = bReader.readLine()) != null)
			{
				rv.append(str + PTUtility.Line_Separator);
			}
			bReader.close();
		}
		catch (Exception ex)
		{
			PackageInstaller.PrintError("Package Version file read error: " + packageFile);
		}
		
		return rv.toString();
	}
	
	/**
	 * Always returns three strings: the first three lines of VERSION.txt, each falling back to the
	 * default set below when the file is missing or shorter. A two-line file replaces elements 0
	 * and 1 and leaves the type as CUSTOMIZATION. Lines after the third are read and ignored, and
	 * callers read index 2 as the package type.
	 */
	private Vector<String> GetPackageVersionInfo(String package_name)
	{
		Vector<String> data = new Vector <String>();
		BufferedReader bReader;
		InputStreamReader inputstreamreader;
		String str;
		int count = 0;
		
		String packageFile = PackageInstaller.getBasePackageDir();
		packageFile += package_name;
		packageFile += PTUtility.File_Separator;
		packageFile += "VERSION.txt";
		String encoding = "UTF-8";
		
		// defaults, overwritten by the first three lines of the version file
		data.addElement("5.3.1");
		data.addElement("IBM Rational Change");
		data.addElement("CUSTOMIZATION");

		try{
			inputstreamreader = new InputStreamReader(
                    new FileInputStream(packageFile), encoding);
		}
		catch (FileNotFoundException ex)
		{
			PackageInstaller.PrintError("Package Version file not found: " + packageFile);
			return data;
		}
		catch (SecurityException ex)
		{
			PackageInstaller.PrintError("Package Version file security error: " + packageFile);
			return data;
		}
		catch (UnsupportedEncodingException ex){
			PackageInstaller.PrintError("Package Version file unsupported encoding error: " + packageFile);
			return data;
		}
		
		try
		{
			bReader = new BufferedReader(inputstreamreader);

			while ((str = bReader.readLine()) != null)
			{
				// setElementAt only replaces slots that already exist, so the count guard keeps
				// writes within the three defaults.
				if (count < 3 ) data.setElementAt(str, count);
				count++;
			}
			bReader.close();
		}
		catch (Exception ex)
		{
			PackageInstaller.PrintError("Package Version file read error: " + packageFile);
		}
		
		return data;
	}
	
	/**
	 * Exact, case-sensitive comparison with field 1 of packages.cfg, so a directory whose name
	 * differs only in case counts as not installed.
	 */
	private boolean IsInstalled(Vector<String> installed_packages, String package_name)
	{
		for (int i = 0; i < installed_packages.size(); i++)
		{
			String str = installed_packages.elementAt(i);
			if (str.compareTo(package_name) == 0)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Lists subdirectories of the package base directory not named in packages.cfg, sorted without
	 * regard to case, as six-column rows. Columns are the name, the whole VERSION.txt, README.txt,
	 * the first two VERSION.txt lines and the upper-cased type. Plain files are ignored.
	 */
	private String GetAvailablePackages(String title, boolean checkSecurity)
	{
		int cnt = 0;
		int i = 0;
		Vector<String> installed_packages = new Vector<String>();
		
		StringBuilder rv = new StringBuilder("");
		
		installed_packages = GetInstalledPackageList(1);
		
		String list[] = null;
		try
		{
			rv.append("var " + title + " = new Array();" + PTUtility.Line_Separator);
			
			File file = new File(PackageInstaller.getBasePackageDir());
			// File.list returns null when the path is not a readable directory; Arrays.sort then
			// throws, and the catch returns only the empty array declaration.
			list = file.list();
			
			Arrays.sort(list, String.CASE_INSENSITIVE_ORDER);
		}
		catch (Exception ex)
		{
			PackageInstaller.PrintError("Package directory not found: " + PackageInstaller.getBasePackageDir());
			return rv.toString();
		}
		
		boolean validCrProcessUser = false;
		String token = (String) getGlobalParam("token");
		PTError pte = new PTError();
		ChangeApi capi = new ChangeApi(pte);
		validCrProcessUser = capi.ccmUserHasRoleAcrossDbs(token, "ccm_admin");
		if(pte.isFatalError()){
			log.info(pte.getMessage());
		}

		// the loop ends when the index runs past the end of the list
		try
		{
			while (list[cnt] != null)
			{
				try
				{
					String str = PackageInstaller.getBasePackageDir() + list[cnt];
					
					File tmp_file = new File(str);
					
					if (tmp_file.isDirectory())
					{
						if (!IsInstalled(installed_packages, list[cnt]))
						{
							Vector<String> pkg_ver_info = GetPackageVersionInfo(list[cnt]);
							String packageType = pkg_ver_info.elementAt(2).toUpperCase();
							boolean skipPackage = checkSecurity && packageType.equals("CRPROCESS") && !validCrProcessUser;
							// On a remote server only PATCH, CUSTOMIZATION and LANGUAGE packages
							// are offered; this applies after the CRPROCESS role check.
							if (!skipPackage && ServiceLocator.getServerTypeService().isRemoteServer()) {
								skipPackage = !(packageType.equals("PATCH") || packageType.equals("CUSTOMIZATION") || packageType.equals("LANGUAGE"));
							}
							if (!skipPackage) {
								rv.append(title + "[" + Integer.toString(i) + "] = new Array();" + PTUtility.Line_Separator);
								rv.append(title + "[" + Integer.toString(i) + "][0] = unescape(\"" + PTUtility.escape16(list[cnt]) + "\");"  + PTUtility.Line_Separator);
								rv.append(title + "[" + Integer.toString(i) + "][1] = unescape(\"" + PTUtility.escape16(GetPackageVersion(list[cnt])) + "\");"  + PTUtility.Line_Separator);
								rv.append(title + "[" + Integer.toString(i) + "][2] = unescape(\"" + PTUtility.escape16(GetPackageReadMe(list[cnt])) + "\");"  + PTUtility.Line_Separator);
								rv.append(title + "[" + Integer.toString(i) + "][3] = unescape(\"" + PTUtility.escape16(pkg_ver_info.elementAt(0)) + "\");"  + PTUtility.Line_Separator);
								rv.append(title + "[" + Integer.toString(i) + "][4] = unescape(\"" + PTUtility.escape16(pkg_ver_info.elementAt(1)) + "\");"  + PTUtility.Line_Separator);
								rv.append(title + "[" + Integer.toString(i) + "][5] = unescape(\"" + PTUtility.escape16(packageType) + "\");"  + PTUtility.Line_Separator);
								i++;
							}
						}
					}
				}
				catch (Exception ex)
				{
					// An error on one entry is logged, and the loop goes on with the next entry.
					PackageInstaller.PrintError("Package directory error: " + ex.getMessage());
					PackageInstaller.PrintError("Package directory read error: " + PackageInstaller.getBasePackageDir());
				}
				cnt++;
			}
		}
		catch (Exception ex)
		{
		}
		
		return rv.toString();
	}
	
	/**
	 * Lists each subdirectory of the template directory, unsorted, as four-column rows; the
	 * version and readme columns are fixed text, not read from files.
	 */
	private String GetTemplatePackages()
	{
		String title = "CCM_TEMPLATE";
		
		int cnt = 0;
		int i = 0;
		StringBuilder rv = new StringBuilder("");
		String list[] = null;
		try
		{
			rv.append("var " + title + " = new Array();" + PTUtility.Line_Separator);
			
			File file = new File(PackageInstaller.getBaseTemplateDir());
			// A null list makes the loop below throw at once, leaving only the empty array
			// declaration.
			list = file.list();
		}
		catch (Exception ex)
		{
			PackageInstaller.PrintError("Template directory not found: " + PackageInstaller.getBaseTemplateDir());
			return rv.toString();
		}
		
		// the loop ends when the index runs past the end of the list
		try
		{
			while (list[cnt] != null)
			{
				try
				{
					String str = PackageInstaller.getBaseTemplateDir() + list[cnt];
					
					File tmp_file = new File(str);
					
					if (tmp_file.isDirectory())
					{
						rv.append(title + "[" + Integer.toString(i) + "] = new Array();" + PTUtility.Line_Separator);
						rv.append(title + "[" + Integer.toString(i) + "][0] = unescape(\"" + PTUtility.escape16(list[cnt]) + "\");"  + PTUtility.Line_Separator);
						rv.append(title + "[" + Integer.toString(i) + "][1] = \"Version not Required\";"  + PTUtility.Line_Separator);
						rv.append(title + "[" + Integer.toString(i) + "][2] = \"ReadMe not Required\";"  + PTUtility.Line_Separator);
						i++;
					}
				}
				catch (Exception ex)
				{
					PackageInstaller.PrintError("Template directory error: " + ex.getMessage());
					PackageInstaller.PrintError("Template directory read error: " + PackageInstaller.getBaseTemplateDir());
				}
				cnt++;
			}
		}
		catch (Exception ex)
		{
		}
		
		return rv.toString();
	}
	
	/**
	 * Checks the parameters in this order, so CCM_PACKAGE wins over CCM_SECURITY_DATA and
	 * TDS_DOWN; -1 sends doRun to its default branch.
	 */
	private int getControlType()
	{
		String str = (String)getLocalParam("CCM_PACKAGE");
		if (str != null)
		{
			return 1;
		}
		
		str = (String)getLocalParam("CCM_SECURITY_DATA");
		if (str != null)
		{
			return 5;
		}

		str = (String)getLocalParam("TDS_DOWN");
		if (str != null)
		{
			return 11;
		}
		return -1;
	}
}
