package androidx.databinding;

/**
 * The mapper DataBindingUtil creates in its static initialiser. As generated, it merges the app's
 * mapper, which knows the app's layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.prinodor.freemusic.mp3downloader.DataBinderMapperImpl());
    }
}
