/*
 * Routes web commands to versioned handler classes that are loaded by name as SGCommandHandler_
 * plus a local version string and cached in a static map. getInstance records the activity in a
 * static field that every version reads, then returns the handler for the current version.
 * performCommandsFromCommandCollection validates a collection and picks the handler for its "ver"
 * entry. That handler's performCommands wraps each entry in an SGCommand. performCommand then
 * calls reflectively the method named after the command plus "_spec" to get a parameter
 * specification, validates the parameters against it, and finally calls the method named after the
 * command.
 */
package com.telbero.android.lib.controller.cmdhandler;

import android.util.Log;

import com.telbero.android.lib.controller.interfaces.Marker;
import com.telbero.android.lib.controller.CommandLogger;
import com.telbero.android.lib.model.commands.SGCommand;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as proxy to different versions (SGCommandHandler_1_0, ...) of command handler.
 */
public class SGCommandHandler implements Marker, SGCommandHandlerInterface {

    /**
     * Name of the class used for logging purpose.
     */
    private static String TAG = "SGCommandHandler";

    /**
     * Current command handler version.
     */
    private static String commandHandlerVersion = "1.2";

    /**
     * We need the absolute package path to the commandHandler class to load a certain implementation of the command handler in {@link SGCommandHandler#getInstanceForVersion(String)}.
     */
    private static String packagePathCommandHandler = "com.telbero.android.lib.controller.cmdhandler.SGCommandHandler";

    /**
     * App activity
     */
    protected static SGActivityAbstract sgActivityAbstract;

    /**
     * The map containing all loaded command handler classes
     */
    protected static HashMap<String, SGCommandHandlerInterface> sgCommandHandlerMap = new HashMap<String, SGCommandHandlerInterface>();

    /**
     * Returns the instance of the current command handler version
     *
     * @return current command handler version
     */
    public synchronized static SGCommandHandlerInterface getInstance(SGActivityAbstract sgActivity) {
        // Each call overwrites this static field, so all cached handler versions act on the
        // activity passed most recently.
        sgActivityAbstract = sgActivity;

        // commandHandlerVersion starts at "1.2" and changes on every successful lookup, so this
        // returns whichever version was selected last.
        return getInstanceForVersion(commandHandlerVersion);
    }

    /**
     * Returns an instance of a command handler of the provided version.
     *
     * @param version the command handler version (e.g. 1.2)
     * @return instance of the desired command handler version
     */
    public synchronized static SGCommandHandlerInterface getInstanceForVersion(String version) {
        SGCommandHandlerInterface sgCommandHandlerObject = null;

        // The result serves both as the cache key and as the suffix after "_" in the class name,
        // matching classes such as SGCommandHandler_1_2.
        String versionForClassName = SGCommandHandlerUtil.createLocalVersionString(version);

        // On a cache hit, the same instance is reused and the requested version becomes the
        // current one.
        if ((sgCommandHandlerObject = sgCommandHandlerMap.get(versionForClassName)) != null) {
            Log.i(TAG, "Initialized instance of SGCommandHandler_" + versionForClassName + " found");
            SGCommandHandler.commandHandlerVersion = version;
        } else {
            try {
                // The class needs a public no-argument constructor. Any reflective failure, such
                // as a missing class, is caught below, null is returned and commandHandlerVersion
                // keeps its old value.
                sgCommandHandlerObject =
                        (SGCommandHandlerInterface) Class.forName(packagePathCommandHandler + "_" + versionForClassName)
                                                         .getConstructor().newInstance();
                SGCommandHandler.commandHandlerVersion = version;

                if (sgCommandHandlerObject == null) {
                    Log.w(TAG, "SGCommandHandler_" + versionForClassName + " not found.");
                } else {
                    Log.i(TAG, "SGCommandHandler_" + versionForClassName + " found and initialized.");
                    // Caching keeps one instance per version; the map is only touched inside these
                    // synchronized static methods.
                    sgCommandHandlerMap.put(versionForClassName, sgCommandHandlerObject);
                }
            } catch (Exception e) {
                // Callers get null here and must check for it, as
                // performCommandsFromCommandCollection does.
                e.printStackTrace();
            }
        }

        return sgCommandHandlerObject;
    }

    @Override
    public void performCommand(SGCommand command, SGWebView webView) {
        Map<String, Object> commandDict = command.getCommandParameters();

        String commandMethodSpecName = command.getCommandName() + "_spec";
        try {
            // getMethod also finds public inherited methods, so a version class reuses every spec
            // and handler of its ancestors unless it overrides them.
            Object commandSpecification =
                    this.getClass().getMethod(commandMethodSpecName, String.class).invoke(this, command.getCommandName());
            // A command without parameters gets an empty map, so neither validation nor the
            // handler sees null.
            if (commandDict == null) {
                commandDict = new HashMap<String, Object>();
            }
            if (SGCommandHandlerUtil.isValidBySpecification(commandDict, commandSpecification, command.getCommandName())) {
                // Handlers must have the signature (String, Map, SGWebView), and they receive the
                // command name again as their first argument.
                this.getClass().getMethod(command.getCommandName(), String.class, Map.class, SGWebView.class).invoke(this,
                                                                                                                    command.getCommandName(),
                                                                                                                    commandDict, webView);
            } else {
                Log.e(TAG, command.getCommandName() + " is not valid");
            }
        } catch (NoSuchMethodException e) {
            // All three catch branches log the spec method name, even when the failing lookup or
            // call was the handler method itself.
            e.printStackTrace();
            Log.e(TAG, "NoSuchMethodException : " + commandMethodSpecName);
        } catch (InvocationTargetException e) {
            // This wraps any exception thrown inside the spec or handler, including a
            // ClassCastException from a parameter cast.
            e.printStackTrace();
            Log.e(TAG, "InvocationTargetException : " + commandMethodSpecName);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e(TAG, "IllegalAccessException : " + commandMethodSpecName);
        }
    }

    @Override
    public void performCommands(List<Map<String, Object>> commands, SGWebView webView) {
        // The list must be non-null; commands run one by one in list order, on the calling thread.
        for (Map<String, Object> command : commands) {
            SGCommand sgCommand = new SGCommand(command);
            if (sgCommand != null) {
                performCommand(sgCommand, webView);
            }
        }
    }

    @Override
    public void performCommandsFromCommandCollection(Map<String, Object> commandCollection, SGWebView webView) {
        // The collection is validated like a command, with an empty string as the command name.
        if (SGCommandHandlerUtil.isValidBySpecification(commandCollection, SGCommandHandlerUtil.getCommandCollectionSpecification(),
                                                        "")) {
            String internalVersion = (String) commandCollection.get("ver");
            List<Map<String, Object>> commands = (List<Map<String, Object>>) commandCollection.get("cmds");
            // Looking up the version also makes it current, which changes what later getInstance
            // calls return.
            SGCommandHandlerInterface commandHandlerImplementation = getInstanceForVersion(internalVersion);
            // If the version's class cannot be loaded, the commands are dropped and only the stack
            // trace from the lookup remains.
            if (commandHandlerImplementation != null) {
                commandHandlerImplementation.performCommands(commands, webView);
            }
        } else {
            CommandLogger.log(TAG, "SGCommandHandler tried to handle malformed command collection directoy: ");
        }
    }

}
