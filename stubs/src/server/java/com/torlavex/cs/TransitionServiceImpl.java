/*
 * Stand-in for the CR transition service of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs;

import com.torlavex.cs.config.SystemData;
import com.torlavex.cs.lifecycle.ProcessService;
import com.torlavex.cs.process.trigger.GeneralTriggerService;
import com.torlavex.cs.process.trigger.TriggerService;

public class TransitionServiceImpl {
	public TransitionServiceImpl(TriggerService triggerService, ProcessService processService,
			GeneralTriggerService generalTriggerService, SystemData systemData) {
	}
}
