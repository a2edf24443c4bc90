/*
 * Declares the string setting that chooses the Squash dialog's default authorship. SquashDialog
 * maps any value other than the two named alternatives to the oldest author with the youngest
 * date.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

class SquashAuthorshipDefaultProp extends com.miratra.q.core.prop.@QPropDescS(key = "squash.authorshipDefault",	// no I18N
	def = "oldestAuthorYoungestDate",	// no I18N
	needsRestart = false,
	options = "oldestAuthorYoungestDate,youngestAuthorYoungestDate,oldestAuthorOldestDate",	// no I18N
	desc = "This option affects the default for the Squash dialog's Authorship.")	// no I18N
	StringProp
{
}
