/*
 * Stand-in for NewPipe Extractor's StreamingService. Used by db/DataRepository (getServiceId,
 * getSuggestionExtractor) and passed to the getInfo/getMoreItems calls of the info classes.
 */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.services.youtube.YoutubeParsingHelper;
import org.schabi.newpipe.extractor.suggestion.SuggestionExtractor;

import java.io.IOException;
import java.util.List;

public class StreamingService {

    private final int serviceId;

    public StreamingService(int serviceId) {
        this.serviceId = serviceId;
    }

    public final int getServiceId() {
        return serviceId;
    }

    /**
     * Asks the suggestion endpoint through the Downloader given to NewPipe.init.
     */
    public SuggestionExtractor getSuggestionExtractor() {
        return new SuggestionExtractor() {
            @Override
            public List<String> suggestionList(String query) throws IOException, ExtractionException {
                return YoutubeParsingHelper.fetchSuggestions(query);
            }
        };
    }
}
