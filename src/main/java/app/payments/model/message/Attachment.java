/*
 * Serializable attachment metadata; the raw data bytes are transient, so serialization drops them.
 */
package app.payments.model.message;

import java.io.Serializable;

public class Attachment implements Serializable
 {

   public String name;
   public String id;
   public String url;
   public String mimeType;
   public transient byte[] data;

   public String getId()
   {
       return id;
   }

 }
