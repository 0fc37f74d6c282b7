package com.telbero.android.lib.model.commands;

import java.util.Map;

/**
 * One received command: {"name": "<commandName>", "params": {...}}.
 */
public class SGCommand {

    private final Map<String, Object> rawCommand;

    public SGCommand(Map<String, Object> rawCommand) {
        this.rawCommand = rawCommand;
    }

    public String getCommandName() {
        // Null when the command has no name; a name that is not a string throws
        // ClassCastException.
        return (String) rawCommand.get("name");
    }

    /** @return the parameters, or null when the command has none */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getCommandParameters() {
        return (Map<String, Object>) rawCommand.get("params");
    }
}
