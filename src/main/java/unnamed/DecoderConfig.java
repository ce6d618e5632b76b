/*
 * The fields of an AV1 sequence header (OBU type 1) that frame header parsing depends on, read as
 * the AV1 bitstream specification lays them out. Parsing stops at a reduced still-picture header or
 * decoder model info, which FragmentationState then refuses; a header that ends early throws
 * DecodeException.
 */
package unnamed;

import androidx.media3.common.util.ParsableBitArray;

import java.nio.ByteBuffer;

public final class DecoderConfig {
    /** reduced_still_picture_header. */
    public boolean disallowedHeader;
    /** decoder_model_info_present_flag. */
    public boolean disallowedBody;
    /** seq_force_screen_content_tools is SELECT_SCREEN_CONTENT_TOOLS (2). */
    public boolean requiredBitOne;
    /** seq_force_integer_mv is SELECT_INTEGER_MV (2). */
    public boolean allowedExtension;
    /** frame_id_numbers_present_flag. */
    public boolean disallowedTail;
    /** OrderHintBits. */
    public int skipBits;

    private final ParsableBitArray bits;

    public DecoderConfig(FrameHeader header) throws DecodeException {
        ByteBuffer data = header.data.asReadOnlyBuffer();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        bits = new ParsableBitArray(bytes);
        read(3); // seq_profile
        read(1); // still_picture
        disallowedHeader = read(1) == 1;
        if (disallowedHeader) {
            return;
        }
        boolean timingInfoPresent = read(1) == 1;
        if (timingInfoPresent) {
            read(32); // num_units_in_display_tick
            read(32); // time_scale
            if (read(1) == 1) { // equal_picture_interval
                readUvlc(); // num_ticks_per_picture_minus_1
            }
            disallowedBody = read(1) == 1;
            if (disallowedBody) {
                return;
            }
        }
        boolean initialDisplayDelayPresent = read(1) == 1;
        int operatingPoints = read(5) + 1;
        for (int i = 0; i < operatingPoints; i++) {
            read(12); // operating_point_idc
            if (read(5) > 7) { // seq_level_idx
                read(1); // seq_tier
            }
            if (initialDisplayDelayPresent && read(1) == 1) {
                read(4); // initial_display_delay_minus_1
            }
        }
        int widthBits = read(4) + 1;
        int heightBits = read(4) + 1;
        read(widthBits); // max_frame_width_minus_1
        read(heightBits); // max_frame_height_minus_1
        disallowedTail = read(1) == 1;
        if (disallowedTail) {
            read(4); // delta_frame_id_length_minus_2
            read(3); // additional_frame_id_length_minus_1
        }
        read(3); // use_128x128_superblock, enable_filter_intra, enable_intra_edge_filter
        read(4); // enable_interintra_compound, enable_masked_compound, enable_warped_motion,
                 // enable_dual_filter
        boolean enableOrderHint = read(1) == 1;
        if (enableOrderHint) {
            read(2); // enable_jnt_comp, enable_ref_frame_mvs
        }
        int screenContentTools = read(1) == 1 ? 2 : read(1);
        requiredBitOne = screenContentTools == 2;
        int integerMv = 2;
        if (screenContentTools > 0) {
            integerMv = read(1) == 1 ? 2 : read(1);
        }
        allowedExtension = integerMv == 2;
        skipBits = enableOrderHint ? read(3) + 1 : 0;
    }

    private int read(int count) throws DecodeException {
        if (bits.bitsLeft() < count) {
            throw new DecodeException();
        }
        return (int) bits.readBitsToLong(count);
    }

    private void readUvlc() throws DecodeException {
        int leadingZeros = 0;
        while (read(1) == 0) {
            leadingZeros++;
            if (leadingZeros >= 32) {
                return;
            }
        }
        read(leadingZeros);
    }
}
