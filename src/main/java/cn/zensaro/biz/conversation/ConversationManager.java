package cn.zensaro.biz.conversation;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.log.Logger;
import cn.zensaro.biz.BizContext;
import cn.zensaro.biz.conversation2.ChatMessage;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.conversation2.GroupInfoImpl;
import cn.zensaro.biz.conversation2.UserInfo2;
import cn.zensaro.biz.message.ConversationDao2;
import cn.zensaro.biz.notification.NotificationHelper;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.common.cache.Cache2;
import cn.zensaro.common.cache.impl.LruCache;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class ConversationManager {
   private static ConversationManager instance;
   private Cache2<String, ConversationImpl> conversationCache = new LruCache<>();

   private ConversationManager() {
   }

   public static synchronized ConversationManager getInstance() {
      if (instance == null) {
         instance = new ConversationManager();
      }
      return instance;
   }

   public static void loadUnreadCount(AtomicInteger counter) {
      ConversationManager manager = getInstance();
      List conversations = manager.listConversations(false, (ConversationType)null);
      Iterator iterator = conversations.iterator();
      int total = 0;

      while (true) {
         if (!iterator.hasNext()) {
            counter.set(total);
            return;
         }
         ConversationImpl conversation = (ConversationImpl)iterator.next();
         if (!conversation.isNoDisturb()) {
            total += conversation.getUnReadMsgCnt();
         }
      }
   }

   private boolean cacheConversation(ConversationImpl conv) {
      if (conv == null) {
         Logger.warn(strings[1], strings[29]);
         return false;
      } else {
         String key = buildCacheKey(conv.getType(), conv.getTargetId(), conv.getTargetAppKey());
         this.conversationCache.put(key, conv);
         return true;
      }
   }

   public static int getUnreadMsgCount(ConversationType t, String targetId, String appKey) {
      return ConversationDao2.getUnreadCount(t, targetId, appKey);
   }

   private ConversationImpl findConversation(ConversationType t, String targetId, String appKey) {
      if (TextUtils.isEmpty(targetId)) {
         Logger.warn(strings[1], strings[9]);
         return null;
      } else {
         String key = buildCacheKey(t, targetId, appKey);
         if (!TextUtils.isEmpty(key)) {
            return this.conversationCache.get(key);
         } else {
            Logger.warn(strings[1], strings[9]);
            return null;
         }
      }
   }

   private static String buildCacheKey(ConversationType conversationType, String targetId, String targetAppKey) {
      return conversationType == ConversationType.single ? targetId + fileSeparator + targetAppKey : targetId;
   }

   public final ConversationImpl getGroupConversation(long groupId) {
      return this.getOrCreateConversation(ConversationType.group, String.valueOf(groupId), "");
   }

   public final ConversationImpl getOrCreateConversation(ConversationType type, String targetId, String targetAppKey) {
      ConversationImpl c = ConversationDao2.getOrCreate(type, targetId, targetAppKey);
      this.cacheConversation(c);
      return c;
   }

   public final ConversationImpl getOrCreateConversationWithExtras(ConversationType type, String targetId, String targetAppKey, String displayName, long date) {
      ConversationImpl conversation = ConversationDao2.getOrCreateWithTitle(type, targetId, targetAppKey, displayName, date, false);
      this.cacheConversation(conversation);
      return conversation;
   }

   public final ConversationImpl getOrCreateSingleConversation(String targetId, String targetAppKey) {
      return this.getOrCreateConversation(ConversationType.single, targetId, targetAppKey);
   }

   public final List<ConversationImpl> listConversations(boolean sort, ConversationType t) {
      ArrayList list = new ArrayList();
      Collection<ConversationImpl> cached = this.conversationCache.values();
      int dbConversationCount = ConversationDao2.count((String)null, (String[])null);
      Logger.debug(strings[1], strings[7] + dbConversationCount + strings[6] + cached.size());
      if (dbConversationCount != cached.size()) {
         ConversationDao2.loadAll(list);

         ConversationImpl data;
         for(Iterator iterator = list.iterator(); iterator.hasNext(); this.cacheConversation(data)) {
            data = (ConversationImpl)iterator.next();
         }
      } else {
         list.addAll(cached);
      }

      Logger.debug(strings[1], strings[5] + list.size());
      if (t != null) {
         Iterator iterator = list.iterator();

         while(iterator.hasNext()) {
            ConversationImpl data = (ConversationImpl)iterator.next();
            if (data.getType() != t) {
               iterator.remove();
            }
         }
      }

      if (sort) {
         Collections.sort(list, new ConversationManager.LastMsgDateComparator());
      }

      return list;
   }

   public final boolean updateUnreadCount(ConversationType type, String targetId, String targetAppKey, int count, boolean increase) {
      boolean isSuccess = true;
      ContentValues values = new ContentValues();
      values.put(strings[4], count);
      if (increase) {
         ConversationDao2.updateConversation(type, targetId, targetAppKey, values);
      } else {
         isSuccess = ConversationDao2.updateConversation(type, targetId, targetAppKey, values);
      }

      if (isSuccess) {
         ConversationImpl conversation = this.findConversation(type, targetId, targetAppKey);
         if (conversation != null) {
            conversation.setUnreadMsgCnt(count);
         } else {
            Logger.debug(strings[1], strings[3]);
         }
      }

      return isSuccess;
   }

   public final boolean updateLastMsgDate(ConversationType type, String targetId, String targetAppKey, long date) {
      ContentValues values = new ContentValues();
      values.put(strings[28], date);
      ConversationDao2.updateConversation(type, targetId, targetAppKey, values);
      ConversationImpl conversation = this.findConversation(type, targetId, targetAppKey);
      if (conversation != null) {
         conversation.setLastReadId(date);
         conversation.countUnreadMessages();
      } else {
         Logger.debug(strings[1], strings[3]);
      }

      return true;
   }

   public final boolean updateLastMessage(ConversationType type, String targetId, String targetAppKey, ChatMessage msg) {
      ConversationDao2.updateLatestMessage(type, targetId, targetAppKey, msg);
      ConversationImpl conversation = this.findConversation(type, targetId, targetAppKey);
      if (conversation != null) {
         String text;
         if (msg != null) {
            conversation.saveMessage(msg);
            conversation.setLatestType(msg.getContentType());
            conversation.setLastMsgDate(msg.getCreateTime());
            if (ContentType.text == msg.getContentType()) {
               text = ((TextContent)msg.getContent()).getText();
            } else if (ContentType.prompt == msg.getContentType()) {
               text = ((PromptContent)msg.getContent()).getPromptText();
            } else {
               return true;
            }
         } else {
            conversation.setLatestMessage((Message)null);
            conversation.setLatestType(ContentType.text);
            text = "";
         }

         conversation.setLatestText(text);
      } else {
         Logger.debug(strings[1], strings[3]);
      }

      return true;
   }

   public final boolean updateExtra(ConversationType type, String targetId, String targetAppKey, String extra) {
      boolean success = ConversationDao2.updateExtra(type, targetId, targetAppKey, extra);
      if (success) {
         ConversationImpl conversation = this.findConversation(type, targetId, targetAppKey);
         if (conversation != null) {
            conversation.setExtra(extra);
         } else {
            Logger.debug(strings[1], strings[3]);
         }
      }

      return success;
   }

   public final boolean updateTargetInfo(String targetId, String targetAppKey, ContentValues values) {
      if (values == null) {
         Logger.warn(strings[1], strings[19]);
         return false;
      } else {
         ConversationImpl conv = this.findConversation(ConversationType.single, targetId, targetAppKey);
         if (conv != null) {
            UserInfo2 userInfo = (UserInfo2)conv.getTargetInfo();
            if (userInfo == null) {
                Logger.debug(strings[1], strings[3]);
               return false;
            }

            Logger.debug(strings[1], strings[11] + values.toString());
            if (values.containsKey(strings[15])) {
               userInfo.setUserName(values.getAsString(strings[15]));
            }

            if (values.containsKey(strings[20])) {
               userInfo.setAppKey(values.getAsString(strings[20]));
            }

            if (values.containsKey(strings[22])) {
               userInfo.setAvatarMediaId(values.getAsString(strings[22]));
            }

            if (values.containsKey(strings[12])) {
               userInfo.setGender(values.getAsInteger(strings[12]));
            }

            if (values.containsKey(strings[16])) {
               userInfo.setBirthday(values.getAsString(strings[16]));
            }

            if (values.containsKey(strings[26])) {
               userInfo.setNickname(values.getAsString(strings[26]));
            }

            if (values.containsKey(strings[17])) {
               userInfo.setSignature(values.getAsString(strings[17]));
            }

            if (values.containsKey(strings[21])) {
               userInfo.setRegion(values.getAsString(strings[21]));
            }

            if (values.containsKey(strings[18])) {
               userInfo.setStar(values.getAsInteger(strings[18]));
            }

            if (values.containsKey(strings[10])) {
               userInfo.setNotename(values.getAsString(strings[10]));
            }

            if (values.containsKey(strings[23])) {
               userInfo.setNoteText(values.getAsString(strings[23]));
            }

            if (values.containsKey(strings[24])) {
               userInfo.setModifyTime(values.getAsLong(strings[24]));
            }

            boolean hasValue = values.containsKey(strings[25]);
            if (hasValue) {
               Logger.debug(strings[1], strings[14] + values.getAsInteger(strings[25]));
               userInfo.setNoDisturbFlag(values.getAsInteger(strings[25]));
            }

            if (values.containsKey(strings[27])) {
               userInfo.setFriendFlag(values.getAsInteger(strings[27]) == 1);
            }

            if (values.containsKey(strings[13])) {
               userInfo.setAddress(values.getAsString(strings[13]));
            }
         }

         return true;
      }
   }

   public final ConversationImpl getGroupConversationById(long groupId) {
      return this.getConversation(ConversationType.group, String.valueOf(groupId), "");
   }

   public final ConversationImpl getConversation(ConversationType type, String targetId, String targetAppKey) {
      boolean ready = CallbackUtils.checkInitialized(strings[2], null);
      if (!ready) {
         return null;
      } else {
         if (ConversationType.single == type && TextUtils.isEmpty(targetAppKey)) {
            targetAppKey = JCoreInterface.getAppKey();
         }

         ConversationImpl c = this.findConversation(type, targetId, targetAppKey);
         if (c == null) {
            c = ConversationDao2.queryConversation(type, targetId, targetAppKey);
            if (c != null) {
               this.cacheConversation(c);
            }
         }

         return c;
      }
   }

   public final ConversationImpl getSingleConversation(String username, String appKey) {
      return this.getConversation(ConversationType.single, username, appKey);
   }

   public final void clearGroupNoDisturb() {
      List all = new ArrayList(this.conversationCache.values());
      Iterator iterator = all.iterator();
      while(iterator.hasNext()) {
         ConversationImpl conv = (ConversationImpl)iterator.next();
         if (ConversationType.group == conv.getType()) {
            ((GroupInfoImpl)conv.getTargetInfo()).setNoDisturb(0);
         }
      }
   }

   public final boolean updateTitle(ConversationType type, String targetId, String targetAppKey, String title) {
      ConversationDao2.updateTitle(type, targetId, targetAppKey, title);
      ConversationImpl conversation = this.findConversation(type, targetId, targetAppKey);
      if (conversation != null) {
         conversation.setTitle(title);
         conversation.setDisplayName(title);
      } else {
         Logger.debug(strings[1], strings[3]);
      }

      return true;
   }

   public final void clearGroupBlocked() {
      Iterator iterator = this.conversationCache.values().iterator();
      while(iterator.hasNext()) {
         ConversationImpl conv = (ConversationImpl)iterator.next();
         if (ConversationType.group == conv.getType()) {
            ((GroupInfoImpl)conv.getTargetInfo()).setGroupBlocked(0);
         }
      }
   }

   public final boolean updateAvatarPath(ConversationType type, String targetId, String targetAppKey, String avatarPath) {
      ConversationDao2.updateAvatarPath(type, targetId, targetAppKey, avatarPath);
      ConversationImpl conversation = this.findConversation(type, targetId, targetAppKey);
      if (conversation != null) {
         conversation.setAvatarPath(avatarPath);
      } else {
         Logger.debug(strings[1], strings[3]);
      }

      return true;
   }

   public final boolean deleteSingleConversation(String targetId, String appKey) {
      boolean ready = CallbackUtils.checkInitialized(strings[30], null);
      return ready ? this.deleteConversation(ConversationType.single, targetId, appKey) : false;
   }

   public final boolean clearUnreadCount(ConversationType type, String targetId, String targetAppKey) {
      ConversationDao2.resetUnreadCount(type, targetId, targetAppKey);
      ConversationImpl conversation = this.findConversation(type, targetId, targetAppKey);
      if (conversation != null) {
         conversation.setUnreadMsgCnt(0);
      } else {
         Logger.debug(strings[1], strings[0]);
      }

      return true;
   }

   public final void clearCache() {
      this.conversationCache.clear();
   }

   public final synchronized boolean deleteConversation(ConversationType type, String target, String appKey) {
      ConversationImpl conversation = this.getConversation(type, target, appKey);
      if (conversation != null) {
         if (ConversationType.single == type && TextUtils.isEmpty(appKey)) {
            appKey = JCoreInterface.getAppKey();
         }
         ConversationDao2.deleteConversation(type, target, appKey, conversation.getMsgTableName());
         if (!conversation.isNoDisturb()) {
            BizContext.changeUnreadMsgCount(-conversation.getUnReadMsgCnt());
         }

         NotificationHelper.getInstance().cancelNotification(target, appKey);
         if (TextUtils.isEmpty(target)) {
            Logger.warn(strings[1], strings[8]);
         } else {
            String key = buildCacheKey(type, target, appKey);
            this.conversationCache.remove(key);
         }
      }

      return true;
   }

   // Orders conversations by last message date, newest first.
   private final class LastMsgDateComparator implements Comparator {
      private LastMsgDateComparator() {
      }

      @Override
      public final int compare(Object first, Object second) {
          ConversationImpl left = (ConversationImpl)first;
          ConversationImpl right = (ConversationImpl)second;
         return left.getLastMsgDate() > right.getLastMsgDate() ? -1 : (left.getLastMsgDate() < right.getLastMsgDate() ? 1 : 0);
      }
   }


   private static final String[] strings;
   private static final String fileSeparator;

   // Decodes the string table used for log tags, messages and column keys.
   static {
      String[] decoded = new String[31];
      String encoded = "";
      int step = -1;
      int index = 0;

      outer:
      while(true) {
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int pos = 0;
         int decodeNext;
         if (length <= 1) {
            decodeNext = 1;
         } else {
            decodeNext = 0;
         }

         while(true) {
            if (decodeNext != 0) {
               int keyIndex = pos;
               while(true) {
                  char original = chars[pos];
                  char key;
                  switch(keyIndex % 5) {
                  case 0:
                     key = 'U';
                     break;
                  case 1:
                     key = 'Y';
                     break;
                  case 2:
                     key = 'H';
                     break;
                  case 3:
                     key = '=';
                     break;
                  default:
                     key = 'm';
                  }

                  chars[pos] = (char)(original ^ key);
                  ++keyIndex;
                  if (length != 0) {
                     break;
                  }
                  pos = length;
               }

               pos = keyIndex;
               decodeNext = 0;
               continue;
            }

            if (length <= pos) {
                  String value = (new String(chars)).intern();
                  switch(step) {
                  case 0:
                     decoded[index] = value;
                     encoded = "";
                     step = 1;
                     index = 2;
                     break;
                  case 1:
                     decoded[index] = value;
                     encoded = "";
                     step = 2;
                     index = 3;
                     break;
                  case 2:
                     decoded[index] = value;
                     encoded = "";
                     step = 3;
                     index = 4;
                     break;
                  case 3:
                     decoded[index] = value;
                     encoded = "";
                     step = 4;
                     index = 5;
                     break;
                  case 4:
                     decoded[index] = value;
                     encoded = "";
                     step = 5;
                     index = 6;
                     break;
                  case 5:
                     decoded[index] = value;
                     encoded = "";
                     step = 6;
                     index = 7;
                     break;
                  case 6:
                     decoded[index] = value;
                     encoded = "";
                     step = 7;
                     index = 8;
                     break;
                  case 7:
                     decoded[index] = value;
                     encoded = "";
                     step = 8;
                     index = 9;
                     break;
                  case 8:
                     decoded[index] = value;
                     encoded = "";
                     step = 9;
                     index = 10;
                     break;
                  case 9:
                     decoded[index] = value;
                     encoded = "";
                     step = 10;
                     index = 11;
                     break;
                  case 10:
                     decoded[index] = value;
                     encoded = "";
                     step = 11;
                     index = 12;
                     break;
                  case 11:
                     decoded[index] = value;
                     encoded = "";
                     step = 12;
                     index = 13;
                     break;
                  case 12:
                     decoded[index] = value;
                     encoded = "";
                     step = 13;
                     index = 14;
                     break;
                  case 13:
                     decoded[index] = value;
                     encoded = "";
                     step = 14;
                     index = 15;
                     break;
                  case 14:
                     decoded[index] = value;
                     encoded = "";
                     step = 15;
                     index = 16;
                     break;
                  case 15:
                     decoded[index] = value;
                     encoded = "";
                     step = 16;
                     index = 17;
                     break;
                  case 16:
                     decoded[index] = value;
                     encoded = "";
                     step = 17;
                     index = 18;
                     break;
                  case 17:
                     decoded[index] = value;
                     encoded = "";
                     step = 18;
                     index = 19;
                     break;
                  case 18:
                     decoded[index] = value;
                     encoded = "";
                     step = 19;
                     index = 20;
                     break;
                  case 19:
                     decoded[index] = value;
                     encoded = "";
                     step = 20;
                     index = 21;
                     break;
                  case 20:
                     decoded[index] = value;
                     encoded = "";
                     step = 21;
                     index = 22;
                     break;
                  case 21:
                     decoded[index] = value;
                     encoded = "";
                     step = 22;
                     index = 23;
                     break;
                  case 22:
                     decoded[index] = value;
                     encoded = "";
                     step = 23;
                     index = 24;
                     break;
                  case 23:
                     decoded[index] = value;
                     encoded = "";
                     step = 24;
                     index = 25;
                     break;
                  case 24:
                     decoded[index] = value;
                     encoded = "";
                     step = 25;
                     index = 26;
                     break;
                  case 25:
                     decoded[index] = value;
                     encoded = "";
                     step = 26;
                     index = 27;
                     break;
                  case 26:
                     decoded[index] = value;
                     encoded = "";
                     step = 27;
                     index = 28;
                     break;
                  case 27:
                     decoded[index] = value;
                     encoded = "";
                     step = 28;
                     index = 29;
                     break;
                  case 28:
                     decoded[index] = value;
                     encoded = "";
                     step = 29;
                     index = 30;
                     break;
                  case 29:
                     decoded[index] = value;
                     break outer;
                  default:
                     decoded[index] = value;
                     encoded = "";
                     step = 0;
                     index = 1;
                  }
                  break;
            }

            decodeNext = 1;
         }
      }

      strings = decoded;
      fileSeparator = File.separator;
   }
}
