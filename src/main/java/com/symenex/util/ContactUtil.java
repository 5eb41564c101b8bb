/*
 * Reads the device's phone contacts into Friend objects and normalizes each number by stripping
 * spaces, dashes, plus signs and brackets. When the saved login starts with 7, a leading 8 is also
 * turned into 7. readContactsFromPhone drops repeated numbers and sorts the rest by status and
 * name, and readContactsFromPhoneHashMap keys that same list by phone. formatPhoneNumber turns a
 * stored digit string back into a display form.
 */
package com.symenex.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.symenex.models.Friend;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ContactUtil {

    /**
     * A contact with several numbers gives several phone rows, so the result holds one Friend per
     * distinct normalized number; for example '+7 (916) 123-45-67' becomes '79161234567'.
     */
    public static ArrayList<Friend> readContactsFromPhone(Context baseContext) {
        Uri contacts = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.DATA1};
        // With null selection and sort order, every phone row comes back in the provider's default
        // order, and that order decides which duplicate is kept.
        Cursor cursor = baseContext.getContentResolver().query(contacts,
                projection, null, null, null);

        int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
        int idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);

        ArrayList<Friend> contactDataList = new ArrayList<>();

        while (cursor.moveToNext()) {
            String name = cursor.getString(nameIndex);
            String phone = cursor.getString(phoneIndex);
            long uniqueContactID = cursor.getLong(idIndex);
            phone = phone.replace(" ", "")
                    .replace("-", "")
                    .replace("+", "")
                    .replace("(", "")
                    .replace(")", "");
            phone = ContactUtil.russianEightFilter(baseContext, phone);

            // keep only the first contact for each normalized number
            if (!ContactUtil.contactContainsNumber(contactDataList, phone)) {
                Friend tempContactModel = new Friend(name, phone);
                tempContactModel.uniqueContactID = uniqueContactID;
                contactDataList.add(tempContactModel);
            }
        }
        cursor.close();
        return ContactUtil.SortABC(contactDataList);
    }

    /**
     * Keys are each Friend's getPhone value, the same value contactContainsNumber compares while
     * filtering the list.
     */
    public static HashMap<String, Friend> readContactsFromPhoneHashMap(Context baseContext) {
        ArrayList<Friend> contactList = readContactsFromPhone(baseContext);
        HashMap<String, Friend> hashMap = new HashMap<>();
        for (Friend friend : contactList) {
            hashMap.put(friend.getPhone(), friend);
        }
        return hashMap;
    }

    /**
     * A linear equals scan, so each new row is checked against every contact already kept.
     */
    private static boolean contactContainsNumber(ArrayList<Friend> contactDataList, String phone) {
        for (Friend contact : contactDataList) {
            if (contact.getPhone().equals(phone)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Orders by status descending, then by name with the case-sensitive String.compareTo; status 2
     * sorts before status 1, and 'Anna' comes before 'Boris' at equal status. The list is sorted
     * in place.
     */
    public static ArrayList<Friend> SortABC(ArrayList<Friend> contactsList) {
        Collections.sort(contactsList, new Comparator<Friend>() {
            public int compare(Friend object1, Friend object2) {
                if (object1.getStatus() == object2.getStatus()) {
                    return object1.getName().compareTo(object2.getName());
                } else if (object1.getStatus() < object2.getStatus()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        return contactsList;
    }

    // For users with a "7..." login, replaces a leading '8' in the number with '7'; with no
    // saved login the number is kept as it is
    private static String russianEightFilter(Context baseContext, String phone) {
        // The login is read from the app's private preferences on every call, so the lookup
        // repeats for each contact row.
        SharedPreferences preferences = baseContext.getSharedPreferences("wokkalokka", Activity.MODE_PRIVATE);
        String user_phone = preferences.getString("saved_login", "");
        if (user_phone.isEmpty()) {
            return phone;
        }
        if (user_phone.charAt(0) == '7') {
            char[] phoneArr;
            phoneArr = phone.toCharArray();
            // With a login such as '79...', the number '89161234567' becomes '79161234567'.
            if (phoneArr[0] == '8') {
                phoneArr[0] = '7';
                phone = String.valueOf(phoneArr);
            }
        }

        return phone;
    }


    /**
     * Input shorter than 10 characters is returned unchanged. Otherwise the first character is
     * replaced by '+7', so '79161234567' gives '+7 (916) 123-4567'.
     */
    public static String formatPhoneNumber(String phone) {
        if (phone.length() >= 10) {
            MessageFormat phoneMsgFmt = new MessageFormat("+7 ({0}) {1}-{2}");
            String[] phoneNumArr = {
                    phone.substring(1, 4),
                    phone.substring(4, 7),
                    phone.substring(7)};

            phone = phoneMsgFmt.format(phoneNumArr);
        }
        return phone;
    }

}
