/*
 * Pairs a byte payload with either a short id, leaving name null, or a name, which sets id to -1.
 */
package app.ui;

public class NamedPayload {

   public short id;
   public String name;
   public byte[] data;


   public NamedPayload(short idIn, byte[] dataIn) {
      this.id = idIn;
      this.data = dataIn;
   }

   public NamedPayload(String nameIn, byte[] dataIn) {
      this.id = -1;
      this.name = nameIn;
      this.data = dataIn;
   }
}
