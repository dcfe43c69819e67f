/*
 * Immutable inline chat token of one of three kinds, face, item or VIP, placed at an index. Each
 * factory fills only the fields for its kind and zeroes or blanks the rest, and at copies the
 * token to a new index.
 */
package ru.mibevex.ft.domain.entity;

public final class ChatInline {

  public static final int KIND_FACE=0,KIND_ITEM=1,KIND_VIP=2;
  public static final String CLASS_FACE="com.fairytail.module.view.chat.chatbean::ChatFace";
  public static final String CLASS_ITEM="com.fairytail.module.view.chat.chatbean::ChatItem";

  public final int kind,index,itemType,itemPosition,vip;
  public final String faceName,itemLabel;

  private ChatInline(int kind,int index,String faceName,int itemType,int itemPosition,String itemLabel,int vip){
    // Null names become empty strings, so readers need no null checks.
    this.kind=kind;this.index=index;this.faceName=faceName!=null?faceName:"";
    this.itemType=itemType;this.itemPosition=itemPosition;this.itemLabel=itemLabel!=null?itemLabel:"";this.vip=vip;
  }
  public static ChatInline face(int index,String name){ return new ChatInline(KIND_FACE,index,name,0,0,"",0); }
  public static ChatInline item(int index,int type,int position,String label){ return new ChatInline(KIND_ITEM,index,"",type,position,label,0); }
  public static ChatInline vip(int index,int value){ return new ChatInline(KIND_VIP,index,"",0,0,"",value); }
  public ChatInline at(int i){ return new ChatInline(kind,i,faceName,itemType,itemPosition,itemLabel,vip); }
  /**
   * Joins type and position with an underscore; type 3 at position 12 gives "3_12".
   */
  public String itemKey(){ return itemType+"_"+itemPosition; }
}
