/*
 * Names the menu kind an inventory holder was built for.
 */
package me.eclipse.simpleinteractions.gui;

public enum GuiType {
    MAIN_MENU,
    PROFILE,
    FRIENDS,
    REQUESTS,
    SETTINGS,
    PRIVACY,
    BADGES,
    PLAYER_ACTIONS
}
