/*
 * Stand-in for the trigger API of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.api;

import com.torlavex.cs.TransitionServiceImpl;
import com.torlavex.cs.internal.api.CommonApi;
import com.torlavex.cs.lifecycle.ProcessService;

public class ChangeTriggerApi {
	public ChangeTriggerApi(CommonApi commonApi, ProcessService processService, TransitionServiceImpl transitionService) {
	}
}
