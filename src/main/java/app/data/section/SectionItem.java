/*
 * One section entry with a title, a subtitle and a list of string key-value pairs.
 */
package app.data.section;

import android.util.Pair;

import java.io.Serializable;
import java.util.List;

public class SectionItem implements Serializable {

        public String title;

        public String subtitle;

        public List<Pair<String, String>> pairs;
}
