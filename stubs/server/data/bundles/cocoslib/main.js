// Placeholder game bundle (cocoslib): the engine's start script.
console.log("cocoslib 1.0.1");
