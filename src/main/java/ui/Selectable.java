package ui;

/**
 * Owner of a DetailPanel: told which option the player chose.
 */
public interface Selectable
{
    void onMenuItem(int optionId);
}
