/*
 * Holds an ordered list of preview nodes, each pairing a list position with its media, built
 * through MediaPreviewBuilder.addNode and finished with build. getTotalDuration sums each node's
 * duration as reported by the global media supplier, giving 0 for EMPTY or for any preview without
 * nodes.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera;

import com.ximalaya.ting.kid.playerservice.internal.PlayerGlobals;
import com.ximalaya.ting.kid.playerservice.model.Media;

import java.util.ArrayList;
import java.util.List;

public class MediaPreview {

    public static final MediaPreview EMPTY = new MediaPreview();

    private final List<PreviewNode> nodes;

    private MediaPreview(MediaPreviewBuilder builder) {
        // The preview takes the builder's own list, so nodes added to the builder after build also
        // appear in this preview.
        nodes = builder.nodes;
    }

    private MediaPreview() {
        nodes = new ArrayList<>();
    }

    public static MediaPreviewBuilder builder() {
        return new MediaPreviewBuilder();
    }

    public long getTotalDuration() {
        long duration = 0;
        for (PreviewNode node : nodes) {
            // Durations are requested from the supplier on every call rather than stored in the
            // nodes.
            duration += (long) PlayerGlobals.getMediaSupplier().getDuration(node.media);
        }
        return duration;
    }

    @Override
    public String toString() {
        return "MediaPreview{" +
                "nodes=" + nodes +
                '}';
    }

    public static final class MediaPreviewBuilder {
        private List<PreviewNode> nodes = new ArrayList<>();

        private MediaPreviewBuilder() {
        }

        public MediaPreviewBuilder addNode(long index, Media media) {
            nodes.add(new PreviewNode(index, media));
            return this;
        }

        public MediaPreview build() {
            return new MediaPreview(this);
        }
    }

    private static class PreviewNode {

        public final long index;
        public final Media media;

        public PreviewNode(long index, Media media) {
            this.index = index;
            this.media = media;
        }

        @Override
        public String toString() {
            return "Node{" +
                    "index=" + index +
                    ", media=" + media +
                    '}';
        }
    }
}
