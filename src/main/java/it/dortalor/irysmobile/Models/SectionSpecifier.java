package it.dortalor.irysmobile.Models;

import java.util.ArrayList;

public class SectionSpecifier extends SettingsSpecifier
{
    public String title;
    public String footer;
    /**
     * The sectionRows passed to the constructor, which are also the specifier's value. addRow
     * starts this list when it is first needed.
     */
    private ArrayList rows = null; //array di SettingsSpecifier delle righe

    public SectionSpecifier(String sectionTitle, String sectionFooter, ArrayList sectionRows)
    {
        super(null, sectionTitle, sectionFooter, SettingsSpecifier.tSettingsSpecifierType.kSettingsSpecifierTypeSection, sectionRows);
        title = sectionTitle;
        footer = sectionFooter;
        rows = sectionRows;
    }

    public void addRow(SettingsSpecifier row)
    {
        if (row != null) {

            if (rows == null) rows = new ArrayList();

            rows.add(row);
        }
    }

    public void deleteRowAtIndex(int index)
    {

        if (rows != null) {
            // Indexes past the end are ignored. A negative index still reaches remove() and
            // throws.
            if (index < rows.size()) {

                rows.remove(index);

            }
        }

    }

    public void replaceRowAtIndex(int index, SettingsSpecifier row)
    {
        if (row != null) {

            if (rows != null) {
                if (index < rows.size()) {

                    rows.set(index, row);

                }
            }
        }
    }

}
