/*
 * Completion hook for a background task; UpdateActivity implements done() by finishing itself.
 */
package com.jalvodex.documentation.update;

interface TaskCallBack {
    void done();
}
