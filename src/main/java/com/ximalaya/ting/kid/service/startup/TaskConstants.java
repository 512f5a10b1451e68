/*
 * Abstract AppTask subclass whose only member is a public, mutable static string.
 */
package com.ximalaya.ting.kid.service.startup;

import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

public abstract class TaskConstants extends AppTask {
    public static String cachedValue;

}
