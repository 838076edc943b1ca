// Stand-in for the Xiaomi push SDK's MiPushCommandMessage.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * Result of a Xiaomi push command: the command name and its arguments.
 */
public class MiPushCommandMessage implements Serializable {

    private String command;
    /**
     * Unlike the SDK's class, no result code or reason is kept.
     */
    private List<String> commandArguments;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public void setCommandArguments(List<String> commandArguments) {
        this.commandArguments = commandArguments;
    }
}
