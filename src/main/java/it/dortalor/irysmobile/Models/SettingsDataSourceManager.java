/*
 * Keeps a list of settings sections that are read back by position.
 */
package it.dortalor.irysmobile.Models;

import java.util.ArrayList;

class SettingsDataSourceManager {

    private final ArrayList _dataSource = new ArrayList();


    public SettingsDataSourceManager()
    {
    }

    public SectionSpecifier sectionSpecifierAtIndex(int section)
    {
        // The element is cast to SectionSpecifier; the list starts empty, and an index outside it
        // makes ArrayList.get throw IndexOutOfBoundsException.
        SectionSpecifier spec = (SectionSpecifier) _dataSource.get(section);

        return spec;
    }

    public void addRow(SettingsSpecifier specifier, int section)
    {

    }

    public void addSection(SettingsSpecifier specifier)
    {

    }

    public void removeSection(int section)
    {

    }

    public void removeRow(int positionRow, int numberSection)
    {

    }

    public void replaceRow(int positionRow, int numberSection, SettingsSpecifier specifier)
    {

    }

    public void setValue(Object value, Object indexPath)
    {

    }

}
