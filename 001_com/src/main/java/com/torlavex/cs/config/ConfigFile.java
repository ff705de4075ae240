/*
 * Parses configuration text into a table of SYSTEM settings and a map of ConfigEntry sections,
 * keyed by kind and then by entry name. A file, a stored string or further files merged later all
 * pass through one parser, and a later section replaces an earlier one of the same kind and key.
 * The many typed getters read the SYSTEM settings with fixed defaults. The CM role table and root
 * password stay empty until loadSecurityData is called. Sections handed over by the Set... methods
 * are marked inherited and are left out when the configuration is written back as a delimited
 * string.
 */
package com.torlavex.cs.config;

import com.torlavex.cs.ChangeRuntimeException;
import com.torlavex.cs.session.HostSettings;
import com.torlavex.cs.util.PTUtility;
import com.torlavex.cs.util.PasswordManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * A configuration: the system one read from pt.cfg, or a user's or the shared one read from its
 * stored string. Both use one line format: "# comment", a section header "[KIND name]" and
 * "key=value" lines. The "[SYSTEM]" section holds the settings; every other section is a
 * ConfigEntry (REPORT, QUERY, LIST, LISTBOX, DATALISTBOX, VALUELISTBOX, TEMPLATE, SUBREPORT,
 * DATABASE, HOST, CCM_ROLE, MAP, ...). In the stored string the lines are joined by
 * "[CONTINUUS_CFG_DELIMITER]".
 */
public class ConfigFile {
	private static final Logger log = Logger.getLogger(ConfigFile.class);

	/**
	 * Joins the lines of a stored configuration string; the string constructor splits on it, and
	 * CfgData2DelimitedString emits it when it is passed as the delimiter.
	 */
	private static final String DELIMITER = "[CONTINUUS_CFG_DELIMITER]";
	/**
	 * Matches the stored delimiter, LF or CRLF, so files and stored strings split into the same
	 * lines; Pattern.quote is required because the brackets would otherwise form a character class
	 * matching one character.
	 */
	private static final Pattern LINE_BREAK = Pattern.compile(Pattern.quote(DELIMITER) + "|\r?\n");
	private static final String SYSTEM = "SYSTEM";
	private static final String USER_PROFILE = "USER_PROFILE";
	private static final String LDAP_MAPPING = "LDAP_MAPPING";
	private static final String ATTRIBUTE = "ATTRIBUTE";

	/**
	 * ID_SYSTEM for a configuration read from a file, otherwise whatever type the string
	 * constructor was given, unchecked.
	 */
	private final int type;
	/**
	 * Null for a configuration built from a stored string, which keeps deleteRelReportEntry from
	 * writing anything to disk.
	 */
	private final File file;
	/**
	 * SetSystemSection replaces this with the caller's own table, so setters and the caller then
	 * change the same table.
	 */
	private Hashtable<String, String> system = new Hashtable<String, String>();
	/**
	 * The TreeMap orders kinds alphabetically, and that is the order in which
	 * CfgData2DelimitedString writes sections; each inner LinkedHashMap keeps entries in
	 * first-insertion order, and replacing a key keeps its place.
	 */
	private final Map<String, Map<String, ConfigEntry>> sections = new TreeMap<String, Map<String, ConfigEntry>>();
	/** sections set from the system configuration, which a user or shared string does not store */
	private final Set<String> inherited = new HashSet<String>();
	/**
	 * Holds the web roles of each CM role, copied from the CCM_ROLE entries; it stays empty until
	 * loadSecurityData runs.
	 */
	private Hashtable<String, Vector<String>> ccmRoles = new Hashtable<String, Vector<String>>();
	/**
	 * Holds the decrypted root password, or an empty string when none is set; it stays empty until
	 * loadSecurityData runs.
	 */
	private String rootPassword = "";
	/** the CM home's release, kept across configuration reloads */
	private static String cmRelease = "";

	/**
	 * Reads the whole file as UTF-8; a read error, or a malformed line reported with its line
	 * number, escapes as an exception.
	 */
	public ConfigFile(File file) throws Exception {
		this.type = SystemData.ID_SYSTEM;
		this.file = file;
		parse(read(file), file.getPath());
	}

	/**
	 * A user's (ID_USER_PROFILE) or the shared (ID_SHARED_PROFILE) configuration from its stored
	 * string; a malformed string throws IllegalArgumentException.
	 */
	public ConfigFile(int type, String data) {
		this.type = type;
		this.file = null;
		// A null string parses as empty text and gives an empty configuration. A parse error keeps
		// its message, which includes the line number, inside the IllegalArgumentException.
		try {
			parse(data == null ? "" : data, "stored configuration");
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * Collects the whole file in 8192-character chunks until read returns -1; the reader is closed
	 * even when reading fails.
	 */
	private static String read(File file) throws IOException {
		StringBuilder text = new StringBuilder();
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			char[] buffer = new char[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				text.append(buffer, 0, n);
			}
		}
		return text.toString();
	}

	/**
	 * Resolves relative paths against the wsconfig directory, so "merge/a.cfg" becomes
	 * <wsconfig>/merge/a.cfg, while absolute paths are used as given.
	 */
	private static File resolve(String path) {
		File file = new File(path);
		return file.isAbsolute() ? file : new File(PTUtility.getWsconfigDir(), path);
	}

	/**
	 * Adds the sections of the text to this configuration; an entry or setting of the same name
	 * replaces the one there.
	 */
	private void parse(String text, String source) throws IOException {
		// The entry being filled stays open until the next header or the end of the text, when add
		// files it. lineNumber also counts blank and comment lines, so error messages point at the
		// real line.
		ConfigEntry entry = null;
		boolean inSystem = false;
		int lineNumber = 0;
		for (String raw : LINE_BREAK.split(text)) {
			lineNumber++;
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				add(entry);
				// The kind is the header text up to its first space, upper-cased; the rest,
				// trimmed, is the name. For example, "[report  Open CRs ]" gives kind REPORT and
				// name "Open CRs", so a kind is case-insensitive but a name is not.
				String header = line.substring(1, line.length() - 1).trim();
				int space = header.indexOf(' ');
				String kind = (space < 0 ? header : header.substring(0, space)).toUpperCase();
				inSystem = SYSTEM.equals(kind);
				// A SYSTEM header leaves no open entry, and its lines go into the settings table;
				// any name after SYSTEM is ignored.
				entry = inSystem ? null : newEntry(kind, space < 0 ? "" : header.substring(space + 1).trim());
				continue;
			}
			int equals = line.indexOf('=');
			// An index of -1 (no '=') or 0 (empty key) is rejected, and so is a setting that
			// appears before any header. Only the first '=' splits the line, so "a=b=c" gives key
			// "a" and value "b=c".
			if (equals <= 0 || (entry == null && !inSystem)) {
				throw new IOException(source + " line " + lineNumber + ": expected a [section] or key=value: " + line);
			}
			String key = line.substring(0, equals).trim();
			String value = line.substring(equals + 1).trim();
			if (inSystem) {
				// A repeated key overwrites the earlier value; on an entry, ConfigEntry.set turns
				// the "values" key into its value list instead.
				system.put(key, value);
			} else {
				entry.set(key, value);
			}
		}
		// Files the last open section, which no following header would otherwise close.
		add(entry);
	}

	/**
	 * Kinds arrive already upper-cased. The typed lookups later cast DATABASE, HOST, ATTRIBUTE and
	 * MIRRORED_ATTRIBUTE entries to their subclasses, relying on the subclasses created here.
	 */
	private static ConfigEntry newEntry(String kind, String name) {
		if ("DATABASE".equals(kind)) {
			return new DatabaseConfigEntry(name);
		} else if ("HOST".equals(kind)) {
			return new HostSettings(name);
		} else if (ATTRIBUTE.equals(kind)) {
			return new AttributeEntry(name);
		} else if ("MIRRORED_ATTRIBUTE".equals(kind)) {
			return new MirroredAttribute(name);
		}
		return new ConfigEntry(kind, name);
	}

	/**
	 * SUBREPORT entries are keyed "name#level", so one name can exist at several levels;
	 * "[SUBREPORT Tasks]" with level=2 gives "Tasks#2", and a missing level gives "Tasks#null".
	 * The key is taken when the section closes, so a level line anywhere in the section counts.
	 */
	private static String keyOf(ConfigEntry entry) {
		return "SUBREPORT".equals(entry.kind) ? entry.name + "#" + entry.get("level") : entry.name;
	}

	/**
	 * Replaces a whole entry of the same kind and key; settings of the earlier entry that the
	 * later one lacks are not carried over.
	 */
	private void add(ConfigEntry entry) {
		if (entry != null) {
			section(entry.kind).put(keyOf(entry), entry);
		}
	}

	/**
	 * Creates and registers an empty section on first use, so read-only callers such as
	 * GetProfileSection can also add an empty kind.
	 */
	private Map<String, ConfigEntry> section(String kind) {
		Map<String, ConfigEntry> section = sections.get(kind);
		if (section == null) {
			section = new LinkedHashMap<String, ConfigEntry>();
			sections.put(kind, section);
		}
		return section;
	}

	/**
	 * Returns null for a null name or an unknown kind without creating a section.
	 */
	private ConfigEntry entry(String kind, String name) {
		Map<String, ConfigEntry> section = sections.get(kind);
		return section == null || name == null ? null : section.get(name);
	}

	/**
	 * Returns a copy, so callers may change the list, and merging may add entries, while the list
	 * is being walked.
	 */
	private List<ConfigEntry> entries(String kind) {
		Map<String, ConfigEntry> section = sections.get(kind);
		return section == null ? new ArrayList<ConfigEntry>() : new ArrayList<ConfigEntry>(section.values());
	}

	/** the settings of a "[MAP name]" section */
	private HashMap<String, String> map(String name) {
		// Returns a copy of the MAP entry's key=value settings, or an empty map when the entry is
		// missing; a "values" line is not included.
		ConfigEntry entry = entry("MAP", name);
		return entry == null ? new HashMap<String, String>() : new HashMap<String, String>(entry.props);
	}

	/**
	 * The default applies only when the key is absent; a key set to an empty value returns "",
	 * unlike number and flag.
	 */
	private String value(String key, String defaultValue) {
		String value = system.get(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * An absent or empty value gives the default; a value that is not a number is logged and also
	 * gives the default, so busy_session_delay=abc yields 30.
	 */
	private long number(String key, long defaultValue) {
		String value = system.get(key);
		try {
			return value == null || value.isEmpty() ? defaultValue : Long.parseLong(value);
		} catch (NumberFormatException e) {
			log.warn("Setting " + key + " is not a number: " + value);
			return defaultValue;
		}
	}

	private boolean flag(String key, boolean defaultValue) {
		String value = system.get(key);
		// Boolean.parseBoolean treats anything but a case-insensitive "true" as false, so
		// cache_headers=yes yields false even though its default is true.
		return value == null || value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
	}

	private Vector<String> list(String key) {
		// Splits the setting on '|', so "a|b" gives [a, b]; an absent key is parsed as "".
		return PTUtility.parseValues(value(key, ""), "|");
	}

	private void put(String key, String value) {
		// Stores null as "", since Hashtable rejects null values.
		system.put(key, value == null ? "" : value);
	}

	/**
	 * Prepares the security data of the system configuration: the web roles of each CM role and
	 * the root password, which pt.cfg holds encrypted.
	 */
	public void loadSecurityData() {
		// Builds the role table in full before replacing ccmRoles, and copies each value list so
		// later changes to a CCM_ROLE entry do not reach it. Only a non-empty root_password is
		// decrypted.
		Hashtable<String, Vector<String>> roles = new Hashtable<String, Vector<String>>();
		for (ConfigEntry role : entries("CCM_ROLE")) {
			roles.put(role.name, new Vector<String>(role.values));
		}
		String password = value("root_password", "");
		rootPassword = password.isEmpty() ? "" : new PasswordManager().decrypt(password);
		ccmRoles = roles;
	}

	public int getConfigFileType() {
		return type;
	}

	/**
	 * The configuration as lines joined by the delimiter, as the string constructor reads it back.
	 * Sections set from the system configuration are left out.
	 */
	public String CfgData2DelimitedString(String delimiter) {
		// System keys are written in sorted order, and sections in kind order. The SYSTEM section
		// is skipped when it is empty or inherited, as is every inherited section; with DELIMITER
		// as the delimiter, the result is what the string constructor reads back.
		StringBuilder out = new StringBuilder();
		if (!system.isEmpty() && !inherited.contains(SYSTEM)) {
			out.append('[').append(SYSTEM).append(']').append(delimiter);
			for (String key : new TreeSet<String>(system.keySet())) {
				out.append(key).append('=').append(system.get(key)).append(delimiter);
			}
		}
		for (Map.Entry<String, Map<String, ConfigEntry>> section : sections.entrySet()) {
			if (!inherited.contains(section.getKey())) {
				for (ConfigEntry entry : section.getValue().values()) {
					entry.write(out, delimiter);
				}
			}
		}
		return out.toString();
	}

	public void SetSystemSection(Hashtable section) {
		// Adopts the given table itself rather than a copy and marks SYSTEM as inherited, so it is
		// not written out.
		system = section;
		inherited.add(SYSTEM);
	}

	public void setCfgDefinedAttributes(Map<String, AttributeEntry> attributes) {
		// The section gets a copy of the map in its order and is marked inherited.
		sections.put(ATTRIBUTE, new LinkedHashMap<String, ConfigEntry>(attributes));
		inherited.add(ATTRIBUTE);
	}

	public void SetProfileSection(Hashtable section) {
		// Copies the table's entries, in the table's unspecified iteration order, and marks the
		// section inherited; its values must be ConfigEntry objects for lookups to work.
		sections.put(USER_PROFILE, new LinkedHashMap<String, ConfigEntry>(section));
		inherited.add(USER_PROFILE);
	}

	public void SetLdapMappingSection(Hashtable section) {
		// Copies the table's entries, in the table's unspecified iteration order, and marks the
		// section inherited; its values must be ConfigEntry objects for lookups to work.
		sections.put(LDAP_MAPPING, new LinkedHashMap<String, ConfigEntry>(section));
		inherited.add(LDAP_MAPPING);
	}

	/**
	 * Reads every *.cfg file of the directory (relative to wsconfig unless absolute), in name
	 * order, into this configuration.
	 */
	public void Load(String dirName) {
		// listFiles returns null when the path is not a readable directory. Files are sorted by
		// pathname and merged in that order, so a later file replaces same-named sections of an
		// earlier one; subdirectories and other extensions are skipped.
		File[] files = resolve(dirName).listFiles();
		if (files == null) {
			throw new ChangeRuntimeException("No configuration directory " + dirName);
		}
		Arrays.sort(files);
		for (File cfg : files) {
			if (cfg.isFile() && cfg.getName().endsWith(".cfg")) {
				merge(cfg);
			}
		}
	}

	private void merge(File cfg) {
		// A read or parse error becomes an unchecked exception naming the file, and it stops the
		// rest of a Load or MergeLoad.
		try {
			parse(read(cfg), cfg.getPath());
		} catch (IOException e) {
			throw new ChangeRuntimeException("Failed to read configuration " + cfg + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Merges the files of every "[MERGE name]" entry (file=...) into this configuration.
	 */
	public void MergeLoad() {
		// Walks a copy of the MERGE entries taken before merging, so MERGE entries that the merged
		// files add are not followed in this pass.
		for (ConfigEntry merge : entries("MERGE")) {
			merge(resolve(merge.get("file")));
		}
	}

	/**
	 * Merges the file into this configuration and records it as a "[MERGE name]" entry.
	 */
	public void MergeConfiguration(String name, String file) {
		// Merges first, so a failing file leaves no MERGE entry behind; the entry records the path
		// as given, not the resolved path.
		merge(resolve(file));
		ConfigEntry merge = new ConfigEntry("MERGE", name);
		merge.set("file", file);
		add(merge);
	}

	/**
	 * Removes the report; with save, the configuration file is written again.
	 */
	public void deleteRelReportEntry(String name, boolean save) {
		// Removal happens only in memory when there is no file or save is false. When saving, the
		// file is rewritten from every section now held, merged ones included, one line per
		// setting; a write failure is only logged, and the removal stands.
		section("REPORT").remove(name);
		if (save && file != null) {
			try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
				out.write(CfgData2DelimitedString(PTUtility.Line_Separator));
			} catch (IOException e) {
				log.error("Failed to write " + file + ": " + e.getMessage());
			}
		}
	}

	/**
	 * Checks that the configuration is consistent: every entry is named, the lists named by list
	 * boxes exist, a typed list names existing entries of its type, folders exist, each database
	 * has a uid, templates have a known load action, subreport levels are in range and the user
	 * name format is known.
	 */
	public boolean CheckData() {
		// Collects every problem instead of stopping at the first, logs each one as a warning, and
		// returns true only when none were found.
		List<String> errors = new ArrayList<String>();
		for (Map<String, ConfigEntry> section : sections.values()) {
			for (ConfigEntry entry : section.values()) {
				String where = entry.kind + " '" + entry.name + "'";
				if (entry.name.isEmpty()) {
					errors.add(entry.kind + " without a name");
				}
				for (Map.Entry<String, String> prop : entry.props.entrySet()) {
					// A "lists" value is looked up as one whole LIST name; "values" lines are not
					// in the settings, so they are not checked here.
					if ((prop.getKey().equals("lists") || prop.getKey().startsWith("lists.")) && entry("LIST", prop.getValue()) == null) {
						errors.add(where + " names the missing list " + prop.getValue());
					}
					// "folder" and "parent" settings on any entry must name a FOLDER entry.
					if ((prop.getKey().equals("folder") || prop.getKey().equals("parent")) && entry("FOLDER", prop.getValue()) == null) {
						errors.add(where + " names the missing folder " + prop.getValue());
					}
				}
				String listType = entry.get("type");
				if ("LIST".equals(entry.kind) && listType != null) {
					for (String item : entry.values) {
						// The type is upper-cased to form a kind, so type=query requires each
						// listed value to be a QUERY entry.
						if (entry(listType.toUpperCase(), item) == null) {
							errors.add(where + " names the missing " + listType + " " + item);
						}
					}
				}
				if (entry instanceof DatabaseConfigEntry && (entry.get("uid") == null || entry.get("uid").isEmpty())) {
					errors.add(where + " has no uid");
				}
				// getActionType returning a negative number marks the load action unknown; a
				// template without load_action passes null to it.
				if ("TEMPLATE".equals(entry.kind) && PTUtility.getActionType(entry.GetLoadAction()) < 0) {
					errors.add(where + " has an unknown load action " + entry.GetLoadAction());
				}
				if ("SUBREPORT".equals(entry.kind)) {
					long level = -1;
					try {
						// String.valueOf turns a missing level into "null", which fails to parse
						// and leaves -1. So a missing level is reported, as is level=4 when
						// subreport_level is 3.
						level = Long.parseLong(String.valueOf(entry.get("level")));
					} catch (NumberFormatException e) {
					}
					if (level < 1 || level > GetSubReportLevel()) {
						errors.add(where + " has a level out of 1.." + GetSubReportLevel());
					}
				}
			}
		}
		// The comparison is exact and case-sensitive; with no setting, the default FIRSTLAST
		// passes.
		if (!Arrays.asList("FIRSTLAST", "LASTFIRST", "userID").contains(getUserNameFormat())) {
			errors.add("unknown user_name_format " + getUserNameFormat());
		}
		for (String error : errors) {
			log.warn("Configuration: " + error);
		}
		return errors.isEmpty();
	}

	public ConfigEntry GetDataListBoxEntry(String name) {
		return entry("DATALISTBOX", name);
	}

	public ConfigEntry GetLdapAliasEntry(String sectionName) {
		return entry("LDAP_ALIAS", sectionName);
	}

	public ConfigEntry GetLdapMappingEntry(String sectionName) {
		return entry(LDAP_MAPPING, sectionName);
	}

	public ConfigEntry GetListBoxEntry(String boxName) {
		return entry("LISTBOX", boxName);
	}

	public ConfigEntry GetListEntry(String name) {
		return entry("LIST", name);
	}

	public ConfigEntry GetObjectEntry(String name) {
		return entry("OBJECT", name);
	}

	public ConfigEntry GetProblemEntry(String name) {
		return entry("PROBLEM", name);
	}

	public ConfigEntry GetQueryEntry(String name) {
		return entry("QUERY", name);
	}

	public ConfigEntry GetRelReportEntry(String name) {
		return entry("REPORT", name);
	}

	public ConfigEntry GetSubreportEntry(String name, int level) {
		// Builds the same "name#level" key as keyOf, so ("Tasks", 2) finds "[SUBREPORT Tasks]"
		// with level=2.
		return entry("SUBREPORT", name + "#" + level);
	}

	public ConfigEntry GetTaskEntry(String name) {
		return entry("TASK", name);
	}

	public ConfigEntry GetTemplateEntry(String name) {
		return entry("TEMPLATE", name);
	}

	public ConfigEntry GetUserProfileEntry(String sectionName) {
		return entry(USER_PROFILE, sectionName);
	}

	public ConfigEntry GetValueListBoxEntry(String name) {
		return entry("VALUELISTBOX", name);
	}

	/**
	 * A report folder ("[FOLDER name]": read_roles, parent).
	 */
	public ConfigEntry GetFolderEntry(String name) {
		return entry("FOLDER", name);
	}

	/** the names of the reports */
	public Enumeration EnumRelReport() {
		// Returns report names as section keys in section order; with no REPORT section, the
		// enumeration is empty.
		Map<String, ConfigEntry> section = sections.get("REPORT");
		return Collections.enumeration(section == null ? new ArrayList<String>() : new ArrayList<String>(section.keySet()));
	}

	/** the list box entries */
	public Enumeration EnumListBox() {
		return Collections.enumeration(entries("LISTBOX"));
	}

	public Vector GetCfgMerges() {
		return new Vector<ConfigEntry>(entries("MERGE"));
	}

	public Hashtable GetProfileSection() {
		// Returns a copy, but calling it creates an empty section when none exists.
		return new Hashtable<String, ConfigEntry>(section(USER_PROFILE));
	}

	public Hashtable GetLdapMappingSection() {
		return new Hashtable<String, ConfigEntry>(section(LDAP_MAPPING));
	}

	public Hashtable GetSystemSection() {
		// Returns the live table, so changes made by the caller change this configuration;
		// CopySystemSection returns a copy instead.
		return system;
	}

	public Hashtable CopySystemSection() {
		return new Hashtable<String, String>(system);
	}

	public String getSystemValue(String key) {
		return system.get(key);
	}

	public Vector<String> GetWebRoles(String CCM_Role) {
		// Unknown roles, and every role before loadSecurityData, give a new empty vector; a known
		// role gives the stored vector itself.
		Vector<String> roles = ccmRoles.get(CCM_Role);
		return roles == null ? new Vector<String>() : roles;
	}

	public Hashtable<String, Vector<String>> GetCcmRoles() {
		return ccmRoles;
	}

	/**
	 * Each web role with the CM roles that give it.
	 */
	public Hashtable GetSystemRoles() {
		// Inverts the CM role table. For example, CCM_ROLE developer with values Read|Write and
		// CCM_ROLE build with values Read give Read→[developer, build] and Write→[developer]; the
		// order inside each vector follows Hashtable iteration. Before loadSecurityData the result
		// is empty.
		Hashtable<String, Vector<String>> systemRoles = new Hashtable<String, Vector<String>>();
		for (Map.Entry<String, Vector<String>> ccmRole : ccmRoles.entrySet()) {
			for (String webRole : ccmRole.getValue()) {
				if (!systemRoles.containsKey(webRole)) {
					systemRoles.put(webRole, new Vector<String>());
				}
				systemRoles.get(webRole).add(ccmRole.getKey());
			}
		}
		return systemRoles;
	}

	public String GetSystemRolesInStringFormat() {
		return String.join(", ", new TreeSet<String>(GetSystemRoles().keySet()));
	}

	public Hashtable<String, HostSettings> GetCcmHosts() {
		// The cast relies on newEntry creating a HostSettings for every HOST header.
		Hashtable<String, HostSettings> hosts = new Hashtable<String, HostSettings>();
		for (ConfigEntry host : entries("HOST")) {
			hosts.put(host.name, (HostSettings) host);
		}
		return hosts;
	}

	public boolean isCcmHost(String hostname) {
		return entry("HOST", hostname) != null;
	}

	public Map<String, DatabaseConfigEntry> getCcmDatabases() {
		// Keeps the section order of the DATABASE entries; each cast relies on newEntry creating a
		// DatabaseConfigEntry for that kind.
		Map<String, DatabaseConfigEntry> databases = new LinkedHashMap<String, DatabaseConfigEntry>();
		for (ConfigEntry database : entries("DATABASE")) {
			databases.put(database.name, (DatabaseConfigEntry) database);
		}
		return databases;
	}

	public DatabaseConfigEntry getCcmDatabase(String database) {
		return (DatabaseConfigEntry) entry("DATABASE", database);
	}

	public boolean isCcmDatabase(String database) {
		return entry("DATABASE", database) != null;
	}

	public AttributeEntry getAttributeEntry(String attrName) {
		return (AttributeEntry) entry(ATTRIBUTE, attrName);
	}

	public Map<String, AttributeEntry> getCfgDefinedAttributes() {
		Map<String, AttributeEntry> attributes = new LinkedHashMap<String, AttributeEntry>();
		for (ConfigEntry attribute : entries(ATTRIBUTE)) {
			attributes.put(attribute.name, (AttributeEntry) attribute);
		}
		return attributes;
	}

	/**
	 * The defined attributes named by the value list box SOURCE_ATTRIBUTES.
	 */
	public List<AttributeEntry> getSourceAttributeEntries() {
		List<AttributeEntry> result = new ArrayList<AttributeEntry>();
		ConfigEntry source = GetValueListBoxEntry("SOURCE_ATTRIBUTES");
		// Keeps the list box's order and skips names without an ATTRIBUTE entry; a missing list
		// box gives an empty list.
		for (int i = 0; source != null && i < source.SizeValues(); i++) {
			AttributeEntry attribute = getAttributeEntry(source.GetValuebyIndex(i));
			if (attribute != null) {
				result.add(attribute);
			}
		}
		return result;
	}

	public MirroredAttribute getMirroredAttribute(String attributeType) {
		return (MirroredAttribute) entry("MIRRORED_ATTRIBUTE", attributeType);
	}

	public List<MirroredAttribute> getMirroredAttributes() {
		List<MirroredAttribute> result = new ArrayList<MirroredAttribute>();
		for (ConfigEntry attribute : entries("MIRRORED_ATTRIBUTE")) {
			result.add((MirroredAttribute) attribute);
		}
		return result;
	}

	/**
	 * The MIME type of a file extension from "[MAP mime_types]"; a localized browser first gets
	 * the one of "[MAP mime_types_<locale>]".
	 */
	public String GetMimeType(String ext, boolean localizedBrowser, String localeName) {
		// The extension is lower-cased, so "PDF" on a localized browser with locale de is looked
		// up first in "[MAP mime_types_de]", then in "[MAP mime_types]", and falls back to
		// application/octet-stream; a null extension looks up "".
		String key = ext == null ? "" : ext.toLowerCase();
		String mimeType = localizedBrowser ? map("mime_types_" + localeName).get(key) : null;
		if (mimeType == null) {
			mimeType = map("mime_types").get(key);
		}
		return mimeType == null ? "application/octet-stream" : mimeType;
	}

	public HashMap GetReportEncodeTable(String marker) {
		return map("report_encode_" + marker);
	}

	public Hashtable GetBOS() {
		return new Hashtable<String, String>(map("bos"));
	}

	public HashMap GetSearchNonIndexedWebtypes() {
		return map("search_non_indexed_webtypes");
	}

	public Map<String, String> getBrowseRelationFilters() {
		return map("browse_relation_filters");
	}

	public Map<String, String> getStartupMessages() {
		return map("startup_messages");
	}

	public String getCMRelease() {
		// cmRelease is static, so a release set through any instance is read by all of them and
		// survives building a new configuration.
		return cmRelease;
	}

	public void setCMRelease(String release) {
		// Trims the release and stores null as "".
		cmRelease = release == null ? "" : release.trim();
	}

	/**
	 * Each getter from here on reads one SYSTEM setting with the fixed default in its code. String
	 * getters return an empty value as set, while number and flag getters treat an empty value as
	 * the default; setters store through put into the same table.
	 */
	public String GetRootUser() {
		return value("root_user", "");
	}

	public String GetRootPassword() {
		return rootPassword;
	}

	public boolean AdminInTriggers() {
		return flag("admin_in_triggers", false);
	}

	public long BusySessionDelay() {
		return number("busy_session_delay", 30);
	}

	public boolean CacheHeaders() {
		return flag("cache_headers", true);
	}

	public long ConfigFilesDelay() {
		return number("config_files_delay", 60);
	}

	public String DoorsServerId() {
		return value("doors_server_id", "");
	}

	public String GetAccentFormat() {
		return value("accent_format", "%Y/%m/%d %H:%M:%S");
	}

	public String GetAccentJavaFormat() {
		return value("accent_java_format", "yyyy/MM/dd HH:mm:ss");
	}

	public long GetActiveUserTimeout() {
		return number("active_user_timeout", 30);
	}

	public String GetAdminWindowOptions() {
		return value("admin_window_options", "");
	}

	public String GetApiDateFormat() {
		return value("api_date_format", "yyyy-MM-dd HH:mm:ss");
	}

	public Vector GetBeginRoles() {
		return list("begin_roles");
	}

	public String GetChartColors() {
		return value("chart_colors", "");
	}

	public String GetChartUndefinedLabel() {
		return value("chart_undefined_label", "Undefined");
	}

	public String GetContentType() {
		return value("content_type", "text/html; charset=UTF-8");
	}

	public String GetDefaultDatabase() {
		return value("default_database", "");
	}

	public String GetDefaultHostType() {
		return value("default_host_type", "unix");
	}

	public String GetDelimiter() {
		return value("delimiter", "|");
	}

	public Vector GetEndRoles() {
		return list("end_roles");
	}

	public String GetEolDefault() {
		return value("eol_default", "unix");
	}

	public String GetFileDownloadWindowOptions() {
		return value("file_download_window_options", "");
	}

	public String GetGeneratedLinks() {
		return value("generated_links", "");
	}

	public String GetHostMailServer() {
		return value("host_mail_server", "");
	}

	public String GetListboxDefault() {
		return value("listbox_default", "");
	}

	public String GetMailAddr() {
		return value("mail_addr", "");
	}

	public String GetMailFile() {
		return value("mail_file", "");
	}

	public String GetMailProtocol() {
		return value("mail_protocol", "smtp");
	}

	public String GetMailServer() {
		return value("mail_server", "");
	}

	public String GetMaxQuery() {
		return value("max_query", "1000");
	}

	public long GetMaxSessionAge() {
		return number("max_session_age", 480);
	}

	public String GetMaxString() {
		return value("max_string", "4000");
	}

	public long GetOffloadWait() {
		return number("offload_wait", 60);
	}

	public String GetOptionalStartArgs() {
		return value("optional_start_args", "");
	}

	public String GetPTListboxDir() {
		return value("listbox_dir", "");
	}

	public String GetQueryDateFormat() {
		return value("query_date_format", "yyyy/MM/dd HH:mm:ss");
	}

	public int GetReportProfilingLevel() {
		// The long is narrowed to int, which keeps only the low 32 bits, so 4294967297 becomes 1;
		// the other int getters narrow the same way.
		return (int) number("report_profiling_level", 0);
	}

	public long GetReportSaveLimit() {
		return number("report_save_limit", 0);
	}

	public String GetReportWindowOptions() {
		return value("report_window_options", "");
	}

	public String GetReportsFormat() {
		return value("reports_format", "html");
	}

	public int GetRequestRetry() {
		return (int) number("request_retry", 3);
	}

	public Vector GetRoles() {
		return list("roles");
	}

	public String GetSearchAnalyzer() {
		return value("search_analyzer", "");
	}

	public long GetSearchIndexTimer() {
		return number("search_index_timer", 300);
	}

	public long GetSessionManagerTimer() {
		return number("session_manager_timer", 60);
	}

	public String GetShowDateFormat() {
		return value("show_date_format", "MM/dd/yyyy hh:mm a");
	}

	public boolean GetStartOffload() {
		return flag("start_offload", false);
	}

	public int GetSubReportLevel() {
		// CheckData uses this value as the highest allowed SUBREPORT level, 1 by default.
		return (int) number("subreport_level", 1);
	}

	public String GetSubmitDateFormat() {
		return value("submit_date_format", "MM/dd/yyyy hh:mm a");
	}

	public String GetUserScopeDefault() {
		return value("user_scope_default", "");
	}

	public void SetUserScope(String text) {
		// Writes into the system table, which after SetSystemSection is the table that was handed
		// in.
		put("user_scope_default", text);
	}

	public Vector GetUserScopePrefixes() {
		return list("user_scope_prefixes");
	}

	public String getUserAllValue() {
		return value("user_scope_all", "");
	}

	public String getUserOtherValue() {
		return value("user_scope_other", "");
	}

	public long GetUserSessionTimeout() {
		return number("user_session_timeout", 30);
	}

	public String GetUserWindowOptions() {
		return value("user_window_options", "");
	}

	public String GetUtilitySmallWindowOptions() {
		return value("utility_small_window_options", "");
	}

	public String GetUtilityWindowOptions() {
		return value("utility_window_options", "");
	}

	public int MaxTransitionUsers() {
		return (int) number("max_transition_users", 100);
	}

	public int MaxTriggerThreads() {
		return (int) number("max_trigger_threads", 5);
	}

	public boolean SendMail() {
		return flag("send_mail", false);
	}

	public boolean SupportTasks() {
		return flag("support_tasks", true);
	}

	public boolean TriggerOutputIsUtf8() {
		return flag("trigger_output_utf8", true);
	}

	public long UserSecurityDelay() {
		return number("user_security_delay", 300);
	}

	public boolean adminAuditEnabled() {
		return flag("admin_audit", false);
	}

	public boolean canUseSeparateLicenseProcess() {
		return flag("use_separate_license_process", false);
	}

	public void setUseSeaprateLicenseProcess(String value) {
		put("use_separate_license_process", value);
	}

	public int getAdminSessionRatio() {
		return (int) number("admin_session_ratio", 10);
	}

	public int getAllUsersAbsoluteLimit() {
		return (int) number("all_users_absolute_limit", 5000);
	}

	public int getAllUsersThreshold() {
		return (int) number("all_users_threshold", 500);
	}

	public void setAllUsersThreshold(int threshold) {
		put("all_users_threshold", String.valueOf(threshold));
	}

	public boolean getAttachmentDownloadUseCachePath() {
		return flag("attachment_download_use_cache_path", false);
	}

	public boolean getAttachmentUploadUseCachePath() {
		return flag("attachment_upload_use_cache_path", false);
	}

	public int getBeginWeekDay() {
		return (int) number("begin_week_day", 2);
	}

	public int getEndWeekDay() {
		return (int) number("end_week_day", 6);
	}

	public boolean getBrowseViewDisplayStatusAttrs() {
		return flag("browse_view_display_status_attrs", true);
	}

	public boolean getCSJavaApplet() {
		return flag("java_applet", false);
	}

	public String[] getJavaAppletRoles() {
		// Splits java_applet_roles on '|' into an array, with an empty setting parsed as "".
		return list("java_applet_roles").toArray(new String[0]);
	}

	public boolean getCacheAttributeControls() {
		return flag("cache_attribute_controls", true);
	}

	public String getCacheExternalListboxValues() {
		// Returns the raw text, "false" by default, rather than a parsed boolean.
		return value("cache_external_listbox_values", "false");
	}

	public String getCentralCrDatabase() {
		return value("central_cr_database", "");
	}

	public String getCrAclClassname() {
		return value("cr_acl_classname", "");
	}

	public boolean getCrAclSecuritySetting() {
		return flag("cr_acl_security", false);
	}

	public void setCrAclSecuritySetting(boolean attr) {
		put("cr_acl_security", String.valueOf(attr));
	}

	public String getTaskAclClassname() {
		return value("task_acl_classname", "");
	}

	public boolean getTaskAclSecuritySetting() {
		return flag("task_acl_security", false);
	}

	public void setTaskAclSecuritySetting(boolean attr) {
		put("task_acl_security", String.valueOf(attr));
	}

	public String getObjectAclClassname() {
		return value("object_acl_classname", "");
	}

	public boolean getObjectAclSecuritySetting() {
		return flag("object_acl_security", false);
	}

	public void setObjectAclSecuritySetting(boolean attr) {
		put("object_acl_security", String.valueOf(attr));
	}

	public List getCrSearchDisplayAttribtues() {
		return list("cr_search_display_attributes");
	}

	public void setCrSearchDisplayAttributes(String attrName) {
		put("cr_search_display_attributes", attrName);
	}

	public List getTaskSearchDisplayAttribtues() {
		return list("task_search_display_attributes");
	}

	public void setTaskSearchDisplayAttributes(String attrName) {
		put("task_search_display_attributes", attrName);
	}

	public boolean getCrstatusHyperlink() {
		return flag("crstatus_hyperlink", false);
	}

	public String getCrstatusHyperlinkString() {
		return value("crstatus_hyperlink_string", "");
	}

	public boolean getDisableLdapUserAndGroupCountQueries() {
		return flag("disable_ldap_user_and_group_count_queries", false);
	}

	public boolean getEnableFolderSecurity() {
		return flag("enable_folder_security", false);
	}

	public String getExpireTime() {
		return value("motd_expire_time", "");
	}

	public void setExpireTime(String attrName) {
		put("motd_expire_time", attrName);
	}

	public String getMotdStatus() {
		return value("motd_status", "disabled");
	}

	public void setMotdStatus(String attrName) {
		put("motd_status", attrName);
	}

	public String getMotdType() {
		return value("motd_type", "text");
	}

	public void setMotdType(String attrName) {
		put("motd_type", attrName);
	}

	public String getExtendedTextXlsFilterClass() {
		return value("extended_text_xls_filter_class", "");
	}

	public String getFolderRootManagerRole() {
		return value("folder_root_manager_role", "FolderRootManager");
	}

	public String getFolderSecurityManagerRole() {
		return value("folder_security_manager_role", "FolderSecurityManager");
	}

	public boolean getForgotPasswordLinkStatus() {
		return flag("forgot_password_link", false);
	}

	public void setForgotPasswordLinkStatus(String attrName) {
		put("forgot_password_link", attrName);
	}

	public String getFromEmailAddr() {
		return value("from_email_addr", "");
	}

	public void setFromEmailAddr(String attrName) {
		put("from_email_addr", attrName);
	}

	public String getSMTPServer() {
		return value("smtp_server", "");
	}

	public void setSMTPServer(String attrName) {
		put("smtp_server", attrName);
	}

	public String getGeneralCrTrigger() {
		return value("general_cr_trigger", "");
	}

	public String getGroupsList() {
		return value("groups_list", "");
	}

	public String getHelpServerURL() {
		return value("help_server_url", "");
	}

	public void setHelpServerURL(String attrName) {
		put("help_server_url", attrName);
	}

	public String getHomePageAdminRole() {
		return value("home_page_admin_role", "HomePageAdmin");
	}

	public String getLdapGroupsFilter() {
		return value("ldap_groups_filter", "");
	}

	public String getLocale() {
		return value("locale", "en_US");
	}

	public void setLocale(String locale) {
		put("locale", locale);
	}

	public String getPerlVersion() {
		return value("perl_version", "");
	}

	/** null when no proxy is set */
	public URI getProxyUrl() {
		// URI.create throws IllegalArgumentException for a malformed proxy_url; an empty or absent
		// setting gives null.
		String proxy = value("proxy_url", "");
		return proxy.isEmpty() ? null : URI.create(proxy);
	}

	public String getReportProgressInfo() {
		return value("report_progress_info", "");
	}

	public String getRqmUrl() {
		return value("rqm_url", "");
	}

	public boolean getRunSubscriptionTriggerWithBsf() {
		return flag("run_subscription_trigger_with_bsf", false);
	}

	public String getSearchIndexDirectory() {
		return value("search_index_directory", "");
	}

	public int getSearchMaxResults() {
		return (int) number("search_max_results", 500);
	}

	public long getSearchOptimizeTimerMs() {
		// The default of 86400000 ms is 24 hours.
		return number("search_optimize_timer_ms", 86400000L);
	}

	public boolean isSearchIndexerDisabled() {
		return flag("search_indexer_disabled", false);
	}

	public void setSearchIndexerDisabled(String value) {
		put("search_indexer_disabled", value);
	}

	public String getUserNameFormat() {
		// CheckData accepts only FIRSTLAST, LASTFIRST or userID here, case-sensitive.
		return value("user_name_format", "FIRSTLAST");
	}

	public void setUserNameFormat(String attrName) {
		put("user_name_format", attrName);
	}

	public int getUserSessionCount() {
		return (int) number("user_session_count", 100);
	}

	public boolean getWildcardSearchStatus() {
		return flag("wildcard_search", true);
	}

	public boolean isChangeAttachmentNameEnabled() {
		return flag("change_attachment_name", false);
	}

	public boolean isDateLastRunUpdatingEnabled() {
		return flag("date_last_run_updating", true);
	}

	public boolean isDynamicRequiredAttributeEnabled() {
		return flag("dynamic_required_attribute", false);
	}

	public void setDynamicRequiredAttributeStatus(String value) {
		put("dynamic_required_attribute", value);
	}

	public boolean isLdapEnabled() {
		return flag("ldap_enabled", false);
	}

	public boolean isLowerCaseLdapUsernamesEnabled() {
		return flag("lower_case_ldap_usernames", false);
	}

	public boolean isProjectSecurityEnabled() {
		return flag("project_security", false);
	}

	public void setProjectSecurityStatus(String attrName) {
		put("project_security", attrName);
	}

	public boolean isRemoveXmlControlCharacters() {
		return flag("remove_xml_control_characters", false);
	}

	public boolean isSessionSharingEnabled() {
		return flag("session_sharing", false);
	}

	public boolean isSharedPreferencesStoredLocally() {
		return flag("shared_preferences_stored_locally", false);
	}

	public boolean isUserSavingOfReportsEnabled() {
		return flag("user_saving_of_reports", true);
	}

	public boolean useEsd() {
		return flag("use_esd", false);
	}
}
