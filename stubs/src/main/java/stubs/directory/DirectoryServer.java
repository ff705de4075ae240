/*
 * Stand-in for the directory server (LDAP, and the RDS that the server's RDS mode reads): an
 * UnboundID in-memory LDAP server on 127.0.0.1, loaded with the sample entries of sample.ldif.
 * Like the directory the client library is written for, it reports a wrong password with the
 * "data 52e" code in its diagnostic message.
 */
package stubs.directory;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindResult;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldif.LDIFReader;

public class DirectoryServer {
	public static final String BASE_DN = "dc=example,dc=com";

	private DirectoryServer() {
	}

	/**
	 * Starts a server with the sample entries on the given port of 127.0.0.1; port 0 picks a free
	 * one, which getListenPort() tells.
	 */
	public static InMemoryDirectoryServer start(int port) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
		// The sample entries use the object classes and attributes of the directories the server
		// talks to ("group", the RDS attributes), which the standard schema lacks.
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", InetAddress.getByName("127.0.0.1"),
				port, null));
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindResult(InMemoryInterceptedSimpleBindResult bind) {
				BindResult result = bind.getResult();
				if (result.getResultCode() == ResultCode.INVALID_CREDENTIALS) {
					bind.setResult(new BindResult(result.getMessageID(), result.getResultCode(),
							"80090308: LdapErr: DSID-0C09042A, comment: AcceptSecurityContext error, data 52e, v3839",
							null, null, null));
				}
			}
		});
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		try (LDIFReader reader = new LDIFReader(DirectoryServer.class.getResourceAsStream("sample.ldif"))) {
			server.importFromLDIF(true, reader);
		}
		server.startListening();
		return server;
	}

	/**
	 * Runs the server until the process ends. The first argument is the port (default 10389).
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10389;
		InMemoryDirectoryServer server = start(port);
		System.out.println("Directory server listening on ldap://127.0.0.1:" + server.getListenPort());
		Thread.currentThread().join();
	}
}
