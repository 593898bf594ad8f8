// Stand-in for MyID3's MusicMetadata (ID3 library): the tag fields, kept in an mp3agic ID3v2 tag.
package org.cmc.music.metadata;

import com.mpatric.mp3agic.ID3v2;

public class MusicMetadata {
    public final ID3v2 tag;

    public MusicMetadata(ID3v2 tag){
        this.tag = tag;
    }

    public void setArtist(String artist){
        tag.setArtist(artist);
    }

    public void setSongTitle(String title){
        tag.setTitle(title);
    }

    public void setComment(String comment){
        tag.setComment(comment);
    }
}
