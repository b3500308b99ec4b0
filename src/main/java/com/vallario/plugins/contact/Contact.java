package com.vallario.plugins.contact;

import java.util.HashMap;

/**
 * 通讯录联系人，继承 HashMap 以便 new JSONArray(list) 输出 {"phone":…,"name":…}
 */
public class Contact extends HashMap<String, String> {

    public Contact(String phone, String name) {
        put("phone", phone);
        put("name", name);
    }
}
