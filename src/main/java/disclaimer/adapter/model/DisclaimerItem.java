/*
 * Data for one disclaimer row; type picks its header or sub header layout.
 */
package disclaimer.adapter.model;

public class DisclaimerItem {

   public enum ItemType {HEADER_VIEW, SUB_HEADER_VIEW}

   public ItemType type;
   public String title;
   public String description;
}
