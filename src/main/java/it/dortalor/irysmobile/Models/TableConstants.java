/*
 * Gives layout sizes for table cells and the string keys and type names used for settings entries,
 * all as final instance fields of a package-private class.
 */
package it.dortalor.irysmobile.Models;

final class TableConstants {

    final public float CellHeight = 44.0f;
    /**
     * Twice CellHeight, so 88.0f.
     */
    final public float CellDeviceInfoHeight = CellHeight*2;

    final public int CellSpacing = 5;

    final public int CellMinLabelWidth = 97;
    final public int CellMinValueWidth = 35;

    final public int CellPaddingLeft = 9;
    final public int CellPaddingRight = 10;

    final public int CellHorizontalPaddingGroupTitles = 19;
    final public int CellVerticalPaddingGroupTitles = 15;

    // Keys
    final public String kSettingsKey = "Key";
    final public String kSettingsType = "Type";
    final public String kSettingsTitle = "Title";
    final public String kSettingsDefaultValue = "DefaultValue";
    final public String kSettingsFooter = "Footer";

    // Types
    final public String kSettingsTypePane = "Pane";
    final public String kSettingsTypeBoolean = "Boolean";
    final public String kSettingsTypeString = "String";
    final public String kSettingsTypeMutableString = "MutableString";
    final public String kSettingsTypeSection = "Section";

    /**
     * Package-private, so instances can be created only within this package.
     */
    TableConstants() { super(); }

}
