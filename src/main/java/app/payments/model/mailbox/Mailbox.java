/*
 * Deprecated serializable mailbox model with identity and display fields, two label lists and a
 * name-keyed map of immutable TagEntry records. The label lists are exposed through getters that
 * cast to ArrayList. Tags are read back as a fresh list and change only through toggleTag, which
 * swaps in a new TagEntry. TagEntry also nests an Action hierarchy that pairs a code and a label
 * with either an int value or a screen target plus a function that picks one of a Mailbox's label
 * lists.
 */
package app.payments.model.mailbox;

import app.res.SerializableFunc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Deprecated
public class Mailbox implements Serializable {

    public String id;
    public String email;
	public String title;
    public String subtitle;
    public String description;
    public String iconUrl;
    public boolean hasUnread;
		  
	  public List<Label> inboxItems;
	  public List<Label> archivedItems;
      public Map<String, TagEntry> tagsByName;
	  public boolean hidden;
	  public boolean enabled;

	  /**
	   * The cast needs inboxItems to be an ArrayList or null; any other List implementation throws
	   * ClassCastException here.
	   */
	  public ArrayList<Label> getInboxItems(){  
		  return (ArrayList<Label>)inboxItems;
	  }
	  /**
	   * Same cast rule as getInboxItems: archivedItems must be an ArrayList or null.
	   */
	  public ArrayList<Label> getArchivedItems(){
		  return (ArrayList<Label>)archivedItems;
	  }

    public String getTitle(){
        return title;
    }

    public String getSubtitle(){
		return subtitle;
	}

    /**
     * Returns a new list, so edits to it never reach the map; order follows the map's iteration,
     * and a null tagsByName throws NullPointerException.
     */
    public List<TagEntry> getTags(){
		return new ArrayList<>(tagsByName.values());
	}

    public boolean isEnabled(){
        return enabled;
    }

	  /* Replaces the named tag with a copy whose selection is inverted */
	  public void toggleTag(String p_name){
		  // An unknown name yields null here, and the next line then throws NullPointerException.
		  final TagEntry old = tagsByName.get(p_name);
          // A new entry is put because TagEntry's fields are final; reusing old.name keeps the
          // same key, so the map size never changes.
          tagsByName.put(
                  old.name,
                  new TagEntry(old.name, !old.selected, old.color));
	  }

      /**
       * Immutable tag record; its color is a boolean flag, unlike Label's color string.
       */
      public static class TagEntry implements Serializable {
	    public final String name;
	    public final boolean selected;
        public final boolean color;

        public TagEntry(String p_name, boolean p_selected, boolean p_color){
			this.name = p_name;
			this.selected = p_selected;
            this.color = p_color;
		}

        /**
         * Base for actions; subclasses add either an int value or a screen target.
         */
        public static abstract class Action implements Serializable
        {

            public final int code;
            public final String label;

            public Action(int p_code, String p_label)
            {
                code = p_code;
                label = p_label;
            }
        }


        public static class IntAction extends Action
        {

            public final int value;

            public IntAction(int p_code, String p_label, int p_value)
            {
                super(p_code, p_label);
                value = p_value;
            }
        }


        /**
         * items has the same shape as getInboxItems and getArchivedItems, taking a Mailbox and
         * returning its label list, and must be serializable like the rest of the action.
         */
        public static class ScreenAction extends Action
        {

            public final String key;
            public final Class<?> target;
            public final SerializableFunc<Mailbox, ArrayList<Label>> items;
            public final int value;

            public ScreenAction(int p_code, String p_label, String p_key, Class<?> p_target, SerializableFunc<Mailbox, ArrayList<Label>> p_items, int p_value)
            {
                super(p_code, p_label);
                key = p_key;
                target = p_target;
                items = p_items;
                value = p_value;
            }
        }

	  }

}
