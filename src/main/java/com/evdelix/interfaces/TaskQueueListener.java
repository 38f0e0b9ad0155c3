/*
 * Both methods hold the same lock, so a task is either queued before result runs or sees hasResult
 * already set; none is lost and none runs twice.
 */
package com.evdelix.interfaces;

import com.evdelix.CommonListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds tasks until the result arrives, then runs them with it; a task added after that runs at
 * once with the stored result.
 */
public class TaskQueueListener implements CommonListener<JSONObject> {

    private final List<CommonListener<JSONObject>> tasks = new ArrayList<>();
    /**
     * Kept apart from result, so a null result still counts as arrived.
     */
    private boolean hasResult = false;
    private JSONObject result;

    public synchronized void addTask(CommonListener<JSONObject> task) {
        if (hasResult) {
            task.result(result);
        } else {
            tasks.add(task);
        }
    }

    @Override
    public synchronized void result(JSONObject result) {
        this.result = result;
        hasResult = true;
        // The tasks run while the lock is held; a task that calls addTask runs its new task at
        // once, because hasResult is already true.
        for (CommonListener<JSONObject> task : tasks) {
            task.result(result);
        }
        tasks.clear();
    }
}
