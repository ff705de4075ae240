package com.torlavex.cs.dynamicroles;

import com.torlavex.cs.ldap.TDSClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

/**
 * The project security data kept in the RDS: the Config object cn=Config,ou=Change and the
 * projects under ou=Projects,ou=Change. A project entry names the project (cn), its database
 * (projectDatabase) and its members with their privileges (projectMember, "member:privilege",
 * the member being a user or a group).
 */
public class LdapDynamicPrivilegesMgr {
	private static final Logger log = Logger.getLogger(LdapDynamicPrivilegesMgr.class);

	private static final String CONFIG = "cn=Config,ou=Change";
	private static final String PROJECTS = "ou=Projects,ou=Change";

	/**
	 * Creates the Config object when the RDS lacks it.
	 */
	public void initRdsConfigObject() throws NamingException {
		DirContext ctx = TDSClient.getInstance().getDerivedContext();
		try {
			ctx.getAttributes(CONFIG, new String[] { "cn" });
		} catch (NameNotFoundException e) {
			BasicAttributes attributes = new BasicAttributes(true);
			Attribute objectClass = new BasicAttribute("objectClass");
			objectClass.add("top");
			objectClass.add("applicationProcess");
			attributes.put(objectClass);
			attributes.put("cn", "Config");
			ctx.createSubcontext(CONFIG, attributes).close();
			log.info("Created the 'Config' object in RDS.");
		} finally {
			ctx.close();
		}
	}

	/**
	 * The projects of the RDS; none when it has no project container.
	 */
	List<Project> getProjects() throws NamingException {
		List<Project> projects = new ArrayList<Project>();
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		controls.setReturningAttributes(new String[] { "cn", "projectDatabase", "projectMember" });
		DirContext ctx = TDSClient.getInstance().getDerivedContext();
		try {
			NamingEnumeration<SearchResult> results = ctx.search(PROJECTS, "(cn=*)", controls);
			while (results.hasMore()) {
				SearchResult result = results.next();
				Attribute database = result.getAttributes().get("projectDatabase");
				Project project = new Project(String.valueOf(result.getAttributes().get("cn").get()),
						database == null ? null : String.valueOf(database.get()));
				Attribute members = result.getAttributes().get("projectMember");
				for (int i = 0; members != null && i < members.size(); i++) {
					String value = String.valueOf(members.get(i));
					int colon = value.lastIndexOf(':');
					if (colon <= 0) {
						log.warn("Project " + project.name + " has a member without a privilege: " + value);
						continue;
					}
					String member = value.substring(0, colon).trim();
					if (!project.privilegesByMember.containsKey(member)) {
						project.privilegesByMember.put(member, new ArrayList<String>());
					}
					project.privilegesByMember.get(member).add(value.substring(colon + 1).trim());
				}
				projects.add(project);
			}
		} catch (NameNotFoundException e) {
			log.debug("RDS has no project container " + PROJECTS);
		} finally {
			ctx.close();
		}
		return projects;
	}

	static class Project {
		final String name;
		final String database;
		/** the privileges of each member (user or group), in the RDS's spelling */
		final Map<String, List<String>> privilegesByMember = new LinkedHashMap<String, List<String>>();

		Project(String name, String database) {
			this.name = name;
			this.database = database;
		}
	}
}
