/*
 * List of Shortcut entries, parsed from the JSON that setShortcuts decodes.
 */
package com.brimetix.sellmall.model;

import java.util.List;

public class Shortcuts {
    public List<Shortcut> items;
}
