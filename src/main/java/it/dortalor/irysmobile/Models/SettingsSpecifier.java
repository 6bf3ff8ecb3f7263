/*
 * Base for settings rows and sections: each specifier pairs a type from tSettingsSpecifierType
 * with a value whose kind depends on that type. The accessor methods read that value as a boolean,
 * a string or a list.
 */
package it.dortalor.irysmobile.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * Tipo base di ogni elemento riga e sezione delle impostazioni:
 * contiene il tipo dello specifier ed il valore associato.
 **/
public class SettingsSpecifier
{

    //the types of the specifier
    public enum tSettingsSpecifierType
    {

        /**
         * Numeric codes run from -1 for an unknown type up to 9 for the count entry, and getValue
         * exposes them.
         */
        kSettingsSpecifierUnknownType(-1),
        kSettingsSpecifierTypeBoolean(0),
        kSettingsSpecifierTypeString(1),
        kSettingsSpecifierTypeMutableString(2),
        kSettingsSpecifierTypeCheckString(3),
        kSettingsSpecifierTypeButton(4),
        kSettingsSpecifierTypePlaceholder(5),
        kSettingsSpecifierTypePane(6),
        kSettingsSpecifierTypeSection(7),
        kSettingsSpecifierTypeOther(8),
        kSettingsSpecifierTypeCount(9);

        final int value; private tSettingsSpecifierType (int x) { value = x; }
        public int getValue() { return value; }
    }

    private String otherText;

    private final tSettingsSpecifierType _type;

    private final Object _value; //elemento che dipende dal tipo


    /**
     * Only the type and the value are stored; key, title and footer are accepted but not kept.
     */
    SettingsSpecifier (String key, String title, String footer, tSettingsSpecifierType _type, Object value) {
        super();
        this._type = _type;
        this._value = value;
    }

    public boolean boolValue()
    {
        boolean value = false;

        // Both the declared type and the runtime class of the value must match; otherwise the
        // result is false.
        if(_type == tSettingsSpecifierType.kSettingsSpecifierTypeBoolean && _value instanceof Boolean)
            value = (Boolean)_value;

        return value;
    }

    public String stringValue()
    {
        String value = _value.toString();

        return value;
    }

    public ArrayList arrayValue()
    {
        ArrayList array = null;

        // Returns null when the value is null or is not a List.
        if(_value != null) {
            if(_value instanceof List)
                array = (ArrayList) _value;
        }

        return array;
    }



}
