package com.telbero.android.lib.controller.cmdhandler;

/**
 * Type tag of the command specifications.
 */
public class __NSArrayM {
}
