/*
 * Wraps the application's folder setup in a Runnable so it can run on its own thread.
 */
package com.lorbetor.xiyangjing;

class CreateFoldersTask implements Runnable {

    final MyApplication app;

    CreateFoldersTask(MyApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.createFolders();
    }
}
