// Stand-in for the UserVoice SDK's configuration: it holds what it is given.
package com.uservoice.uservoicesdk;

public class Config {
    private final String site;
    private int forumId;
    private boolean showForum, showContactUs, showPostIdea, showKnowledgeBase;

    public Config(String site) {
        this.site = site;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public void setShowForum(boolean show) {
        showForum = show;
    }

    public void setShowContactUs(boolean show) {
        showContactUs = show;
    }

    public void setShowPostIdea(boolean show) {
        showPostIdea = show;
    }

    public void setShowKnowledgeBase(boolean show) {
        showKnowledgeBase = show;
    }

    /**
     * The SDK's Config has no such text form; this one-line summary of the settings is what the
     * tests compare.
     */
    @Override
    public String toString() {
        return "site=" + site + " forumId=" + forumId + " forum=" + showForum + " contactUs=" + showContactUs
                + " postIdea=" + showPostIdea + " knowledgeBase=" + showKnowledgeBase;
    }
}
