/*
 * Runs a command in a su shell and reports success by su's exit status.
 */
package com.lorbetor.xiyangjing.helper;

import com.lorbetor.xiyangjing.util.LogUtils;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs one shell command as root and waits until it ends.
 */
public class ShellExecutor {

    /**
     * Starts su, writes the command and then exit to its stdin, and blocks until su ends; exit
     * passes on the status of the command. The output is read and dropped so that a command that
     * writes a lot cannot fill the pipe and stall. True only on exit status 0; a missing or refused
     * su gives false.
     */
    public static boolean execute(String command) {
        Process process = null;
        try {
            process = new ProcessBuilder("su").redirectErrorStream(true).start();
            OutputStream stdin = process.getOutputStream();
            // A command with its own newlines runs as several shell lines, and the status then
            // comes from the last one.
            stdin.write((command + "\nexit\n").getBytes());
            stdin.flush();
            // Closing stdin gives su end of input after exit.
            stdin.close();

            InputStream stdout = process.getInputStream();
            byte[] buffer = new byte[1024];
            while (stdout.read(buffer) != -1) {
            }
            // Waits only after stdout has reached end of stream; an interrupt lands in the catch
            // and gives false.
            return process.waitFor() == 0;
        } catch (Exception e) {
            LogUtils.error("ShellExecutor", "execute: " + e.toString());
            return false;
        } finally {
            if (process != null) {
                // Runs after a normal return too, freeing the process.
                process.destroy();
            }
        }
    }
}
