package me.torrenor.mobilecg.net.protocol;

import me.torrenor.mobilecg.KeepAll;

/**
 * Reply to the old single-request file upload; only its status is kept.
 */
@KeepAll
public class UploadFileResult extends BaseResult {
}
