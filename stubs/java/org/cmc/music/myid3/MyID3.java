// Stand-in for the MyID3 library's reader/writer: reads and writes the ID3v2 tag with mp3agic.
package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.IOException;

import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

public class MyID3 {

    public MusicMetadataSet read(File file) throws Exception{
        Mp3File mp3 = new Mp3File(file.getPath());
        return new MusicMetadataSet(new MusicMetadata(mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag()));
    }

    /**
     * Writes the file again with the metadata's tag, through a temporary file that then
     * replaces it.
     */
    public void update(File file, MusicMetadataSet set, MusicMetadata metadata) throws Exception{
        Mp3File mp3 = new Mp3File(file.getPath());
        mp3.setId3v2Tag(metadata.tag);
        File temp = new File(file.getPath() + ".tmp");
        mp3.save(temp.getPath());
        if (!temp.renameTo(file)) throw new IOException("Cannot replace " + file);
    }
}
