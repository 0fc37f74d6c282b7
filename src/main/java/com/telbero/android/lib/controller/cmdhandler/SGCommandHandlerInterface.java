package com.telbero.android.lib.controller.cmdhandler;

import com.telbero.android.lib.model.commands.SGCommand;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.List;
import java.util.Map;

/**
 * A command handler (one per command set version). webView is null for commands of the backend.
 */
public interface SGCommandHandlerInterface {

    void performCommand(SGCommand command, SGWebView webView);

    /**
     * WebLayerController calls this with the list and web view it captured, which are null when
     * never set.
     */
    void performCommands(List<Map<String, Object>> commands, SGWebView webView);

    void performCommandsFromCommandCollection(Map<String, Object> commandCollection, SGWebView webView);
}
