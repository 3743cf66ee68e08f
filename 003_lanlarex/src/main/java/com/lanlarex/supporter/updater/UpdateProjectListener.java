/*
 * Callbacks through which UpdateProjectExecutor reports each step's outcome and the run's overall
 * success or failure.
 */
package com.lanlarex.supporter.updater;

import com.lanlarex.supporter.updater.steps.ProjectStep;

public interface UpdateProjectListener
{
  void loginFailed();
  
  void updateProjectStepResult(ProjectStep step, boolean result, int stepNumber, int stepCount);
  
  void updateProjectResult(UpdateProjectExecutor updateProjectExecutor, boolean result);
}
