/*
 * Maps string keys to section groups in one serializable holder.
 */
package app.data.section;

import java.io.Serializable;
import java.util.HashMap;

public class SectionMap implements Serializable {

    public HashMap<String, SectionGroup> sections;

}
