/*
 * Checks that the R classes generated under com.milevia.cityparking.luohe give every resource in
 * com.milevia.cityparking's R classes the same integer id, for eight resource types. It also pins
 * two string ids directly and counts the fields it compared, so a run that compares nothing still
 * fails.
 */
package com.milevia.cityparking;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** The R that aapt generates keeps every id of the R$* classes in com.milevia.cityparking (anim ids aside). */
public class BuildTest {

    @Test
    public void generatedRKeepsTheFirstCommitsIds() throws Exception {
        // The list has no anim entry, so anim ids are never compared.
        String[] types = {"color", "drawable", "id", "layout", "mipmap", "string", "style", "xml"};
        int checked = 0;
        for (String type : types) {
            Class<?> given = Class.forName("com.milevia.cityparking.R$" + type);
            Class<?> generated = Class.forName("com.milevia.cityparking.luohe.R$" + type);
            for (Field f : given.getFields()) {
                // getInt(null) reads each static field. If the generated class lacks a name,
                // getField throws NoSuchFieldException, so a missing id fails the test as surely
                // as a changed one.
                assertEquals(type + "." + f.getName(), f.getInt(null), generated.getField(f.getName()).getInt(null));
                checked++;
            }
        }
        assertEquals(0x7f110001, com.milevia.cityparking.luohe.R.string.abc_action_bar_home_description);
        assertEquals(0x7f11027a, androidx.appcompat.R.string.search_menu_title);
        // The 67 pins how many ids the loop compared. If fields disappear from the given R
        // classes, the loop compares fewer of them and this assertion fails.
        assertEquals(67, checked);
    }
}
