/*
 * Stand-in for the task service of the larger server, which this code only creates and registers.
 */
package com.torlavex.cs.task;

import com.torlavex.cs.lifecycle.ProcessService;
import com.torlavex.cs.process.TaskProcessSecurity;

public class TaskService {
	public TaskService(ProcessService processService, TaskProcessSecurity taskSecurity, TaskStrategy strategy) {
	}
}
