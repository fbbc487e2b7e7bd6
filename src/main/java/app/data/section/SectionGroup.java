/*
 * A coded, labelled group of section items, kept serializable with its item list.
 */
package app.data.section;

import java.io.Serializable;
import java.util.List;

public class SectionGroup implements Serializable {

        public String code;

        public String label;

        public List<SectionItem> items;
}
