// Placeholder game bundle (cocoskidcpb): the graded-reading book shelf's start script.
console.log("cocoskidcpb 1.0.1");
