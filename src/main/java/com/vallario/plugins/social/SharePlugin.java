/*
 * Registers ContactsPlugin's behavior unchanged under a separate plugin class.
 */
package com.vallario.plugins.social;

import com.vallario.plugins.contact.ContactsPlugin;

public class SharePlugin extends ContactsPlugin {
}
