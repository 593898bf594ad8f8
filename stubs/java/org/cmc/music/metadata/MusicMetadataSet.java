// Stand-in for MyID3's MusicMetadataSet (ID3 library): the metadata read from one file.
package org.cmc.music.metadata;

public class MusicMetadataSet {
    private final MusicMetadata simplified;

    public MusicMetadataSet(MusicMetadata simplified){
        this.simplified = simplified;
    }

    public MusicMetadata getSimplified(){
        return simplified;
    }
}
