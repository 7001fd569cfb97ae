/*
 * Ordered list of chat messages with two passes that group consecutive messages from the same
 * sender and set per-message display flags. moulinette runs both passes.
 */
package com.allator.model.chat.chatmessage;

import java.util.ArrayList;

public class ListeMessage {
    public ArrayList<ChatMessageParent> listeMessage;
    public ListeMessage(){
        listeMessage = new ArrayList<>();
    }

    public void addMessage(ChatMessageParent message){
        listeMessage.add(message);
    }

    /**
     * Assigns a new list instead of clearing the old one, so code still holding the previous list
     * keeps its contents.
     */
    public void reinitialiser(){
        listeMessage = new ArrayList<>();
    }

    /**
     * Scans forward; within each run of consecutive messages from one sender, only the first keeps
     * shouldDisplayDate true. For senders A, A, B the inner loop moves i past the run, giving
     * true, false, true.
     */
    public void isLastMessageFromSender(){
        if (!(listeMessage.size() == 0)) {
            String currentSender = listeMessage.get(listeMessage.size() - 1).idSender;
            for (int i = 0; i < listeMessage.size(); i++) {
                listeMessage.get(i).shouldDisplayDate = true;
                String senderTemp = listeMessage.get(i).idSender;
                int j = i + 1;
                while(j < listeMessage.size() && listeMessage.get(j).idSender.equals(senderTemp)) {
                    listeMessage.get(j).shouldDisplayDate = false;
                    i++;
                    j++;
                }
            }
        }
    }

    /**
     * Scans backward; within each run of same-sender messages, only the highest index keeps
     * isFirstMessageFromSender true. For senders A, A, B: index 2 is true, index 1 is true, index
     * 0 is set false.
     */
    public void isFirstMessageFromSender() {
        if (!(listeMessage.size() == 0)) {
            int i = listeMessage.size() - 1;
            while (i >= 0) {
                listeMessage.get(i).isFirstMessageFromSender = true;
                String senderTemp = listeMessage.get(i).idSender;
                int j = i - 1;
                while (j >= 0 && listeMessage.get(j).idSender.equals(senderTemp)) {
                    listeMessage.get(j).isFirstMessageFromSender = false;
                    i--;
                    j--;
                }
                i--;
            }
        }
    }

    public void moulinette (){
        this.isFirstMessageFromSender();
        this.isLastMessageFromSender();
    }
}
