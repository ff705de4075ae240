/*
 * Stand-in for the OAuth service of the larger server, which this code only creates and registers.
 */
package com.ibm.rational.oauth;

import net.oauth.SimpleOAuthValidator;
import com.torlavex.cs.oauth.ChangeAuthorizer;
import com.torlavex.cs.oauth.OAuthConsumerService;

public class OAuthService {
	public OAuthService(SimpleOAuthValidator validator, OAuthConsumerService consumerService, ChangeAuthorizer authorizer) {
	}
}
